/*
 * Caches Person objects in memory, backed by PersonDB and refreshed from the server after login.
 * initAfterLogin clears everything, then starts a DB load on a background thread alongside a full
 * network load. The isLoadFromNet flag lets the network result win. Single lookups go through an
 * id map filled lazily from the list, and a miss can fetch one person and merge it in.
 */
package com.dalrirel.base.core;

import android.app.Application;
import android.util.Log;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.db.PersonDB;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.callback.ObjectArrayCallback;
import com.dalrirel.base.net.callback.ObjectCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

public class PersonManager {
    private static final String TAG = "PersonManager";

    private static PersonManager instance = new PersonManager();

    public final static PersonManager getInstance() {
        return instance;
    }

    /**
     * Set by the full network load. The DB thread checks it before reading and again under mLock
     * before adding, so DB rows are not added once the network result has arrived.
     */
    private boolean isLoadFromNet;

    private ArrayList<Person> mPerson;
    /**
     * Lazy id index over mPerson: entries are added on first lookup, and the whole map is cleared
     * when the list is replaced.
     */
    private HashMap<Integer, Person> mCategoryById;

    private PersonDB mDB;

    private final Object mLock = new Object();

    private PersonManager() {
        mPerson = new ArrayList<>();
        mCategoryById = new HashMap<>();
    }

    public void initAfterLogin(Application application) {
        if (mDB != null) {
            mDB.onDestory();
            mDB = null;
        }
        mPerson.clear();
        mCategoryById.clear();
        mDB = new PersonDB(application);
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "start load from db  " + isLoadFromNet);
                if (!isLoadFromNet) {
                    List<Person> list = mDB.loadAllPerson();
                    synchronized (mLock) {
                        if (!isLoadFromNet) mPerson.addAll(list);
                    }
                }
                Log.i(TAG, "end load from db");
            }
        }.start();
        loadAllPersonFromNet();
    }

    public void loadAllPersonFromNet() {
        HTTP http = new HTTP(false);
        http.request(URL.getPeopleList(), new AllPersonLoadCallback(Person.class));
    }

    public Person getTargetIdPerson(int id) {
        synchronized (mLock) {
        // The first lookup of an id scans the list and caches the hit. For example, id 7 is found
        // by a scan once and then read from the map. An unknown id returns null without caching
        // anything.
        if (!mCategoryById.containsKey(id)) {
            for (Person p : mPerson) {
                if (p.id == id) {
                    mCategoryById.put(p.id, p);
                    return p;
                }
            }
            return null;
        }

        return mCategoryById.get(id);
        }
    }

    /**
     * Writes to the DB only; the in-memory list is left as it is.
     */
    public void updatePerson(Person person) {
        mDB.updatePerson(person);
    }

    /**
     * An empty list triggers a network load and returns an empty list at once. Otherwise it
     * returns a copy taken under the lock.
     */
    public List<Person> getAllPerson() {
        ArrayList<Person> list;
        if (mPerson.isEmpty()) {
            loadAllPersonFromNet();
            list = new ArrayList<>();
        } else {
            synchronized (mLock) {
                list = new ArrayList<>(mPerson.size());
                list.addAll(mPerson);
            }
        }
        return list;
    }

    /**
     * A cache hit answers synchronously; a miss asks the server for just this id.
     */
    public void loadTargetIdPerson(final int id, final PersonTask task) {
        Person person = getTargetIdPerson(id);
        if (person == null) {
            HTTP http = new HTTP(false);
            http.request(URL.getTargetIdUser(id), new TargetPersonLoadCallback(task, id));
        } else {
            task.onLoad(person);
        }
    }

    private class AllPersonLoadCallback extends ObjectArrayCallback<Person> {

        public AllPersonLoadCallback(Class<Person> cla) {
            super(cla);
        }

        @Override
        public void afterProcess(List<Person> result, Object... options) {
            isLoadFromNet = true;
            mDB.clearAddAllPerson(result);
            synchronized (mLock) {
                mCategoryById.clear();
                mPerson.clear();
                mPerson.addAll(result);
            }
        }

        @Override
        public void onSuccess(Headers headers, List<Person> result, boolean isCache, Object... options) {
        }

        @Override
        public void onFailure(Exception e) {
        }


    }

    private class TargetPersonLoadCallback extends ObjectCallback<PersonRequest> {
        private int mLoadPersonId;
        private PersonTask mTask;

        public TargetPersonLoadCallback(PersonTask task, int loadPersonId) {
            super(PersonRequest.class);
            this.mTask = task;
            this.mLoadPersonId = loadPersonId;
        }

        @Override
        public void onSuccess(Headers headers, PersonRequest result, boolean isCache, Object... options) {
            // With no task the whole reply is ignored, caching included. A reply with success
            // false or no user reports failure with the requested id. Otherwise the user replaces
            // an equal entry in place or is appended, then is stored and handed to the task.
            if (mTask != null) {
                if (result.success && result.user != null) {
                    synchronized (mLock) {
                    int index = mPerson.indexOf(result.user);
                    if (index == -1) {
                        mPerson.add(result.user);
                    } else {
                        mPerson.set(index, result.user);
                    }
                    }
                    mDB.addPerson(result.user);
                    mTask.onLoad(result.user);
                } else {
                    mTask.onFailure(mLoadPersonId);
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            if (mTask != null) {
                mTask.onFailure(mLoadPersonId);
            }
        }
    }

    /**
     * Shape of the single-user response: a success flag and the user.
     */
    public static class PersonRequest implements Serializable {
        public boolean success;
        public Person user;

        @Override
        public String toString() {
            return "PersonRequest{" +
                    "success=" + success +
                    ", user=" + user +
                    '}';
        }
    }

    public interface PersonTask {

        public void onLoad(Person person);

        public void onFailure(int loadId);
    }

    /**
     * Supplies an empty onFailure, so callers only need to implement onLoad.
     */
    public static abstract class SimplePersonTask implements PersonTask {
        @Override
        public void onFailure(int id) {
        }
    }

    public interface PersonListTask {

        public void onLoad(List<Person> list);
    }

}
