/*
 * Caches the chat groups in memory, backed by GroupDB and refreshed from the server.
 * initAfterLogin must run before any method that touches mDB. Network responses go through
 * AllGroupLoadCallback, whose afterProcess replaces both the DB contents and the cache. Lookups by
 * id read the cache under mLock and fall back to requesting the full list.
 */
package com.dalrirel.base.core;

import android.app.Application;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.db.GroupDB;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.callback.ObjectArrayCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class GroupManager {

    private static GroupManager instance = new GroupManager();

    private GroupDB mDB;
    private ArrayList<ChatGroup> mChatGroup;

    /**
     * Guards mChatGroup between the DB loader thread, the network callbacks and readers.
     */
    private Object mLock = new Object();

    private GroupManager() {
        mChatGroup = new ArrayList<>();
    }

    public final static GroupManager getInstance() {
        return instance;
    }

    /**
     * Drops the previous DB and cached groups. The cache is then filled from the DB on a
     * background thread while a network load runs. These can finish in either order: the network
     * result replaces the list, and the DB load fills it only while it is still empty.
     */
    public void initAfterLogin(Application application) {
        if (mDB != null) {
            mDB.onDestory();
            mDB = null;
        }
        mChatGroup.clear();
        mDB = new GroupDB(application);
        new Thread() {
            @Override
            public void run() {
                List<ChatGroup> list = mDB.loadAllGroup();
                synchronized (mLock) {
                    if (mChatGroup.isEmpty()) {
                        mChatGroup.addAll(list);
                    }
                }
            }
        }.start();
        loadAllGroupFromNet();
    }

    /**
     * Deletes from the DB first, then scans the cache from the end and drops the first entry found
     * with that id.
     */
    public void removeGroup(int jId) {
        mDB.deleteChatGroup(jId);
        int size = mChatGroup.size();
        for (int i = size - 1; i >= 0; i--) {
            ChatGroup group = mChatGroup.get(i);
            if (group.id == jId) {
                mChatGroup.remove(i);
                break;
            }
        }
    }

    public void loadAllGroupFromNet() {
        HTTP http = new HTTP(false);
        http.request(URL.getAllMuc(), new AllGroupLoadCallback(ChatGroup.class));
    }

    public void loadAllGroupFromNet(GroupListTask listener) {
        HTTP http = new HTTP(false);
        http.request(URL.getAllMuc(), new AllGroupLoadCallback(ChatGroup.class, listener));
    }

    /**
     * Returns a copy so callers can iterate without holding the lock. An empty cache starts a
     * network load and returns an empty list at once; the groups arrive later through the
     * callback.
     */
    public List<ChatGroup> getAllGroup() {
        synchronized (mLock) {
            ArrayList<ChatGroup> list;
            if (mChatGroup.isEmpty()) {
                loadAllGroupFromNet();
                list = new ArrayList<>();
            } else {
                list = new ArrayList<>(mChatGroup.size());
                list.addAll(mChatGroup);
            }
            return list;
        }
    }

    /**
     * Relies on ChatGroup equality to find the old entry and swaps the new one into the same
     * position. The DB is updated even when the group was not cached.
     */
    public void updateGroup(ChatGroup group) {
        int index = mChatGroup.indexOf(group);
        if (index != -1) {
            mChatGroup.remove(index);
            mChatGroup.add(index, group);
        }
        mDB.updateChatGroup(group);
    }

    /**
     * A cache hit calls task.onLoad on the calling thread while still holding mLock. A miss
     * requests the whole group list rather than a single group.
     */
    public void loadTargetIdGroup(int id, GroupTask task) {
        synchronized (mLock) {
            for (ChatGroup group : mChatGroup) {
                if (group.id == id) {
                    task.onLoad(group);
                    return;
                }
            }
        }
        HTTP http = new HTTP(false);
        http.request(URL.getAllMuc(), new TargetIdGroupCallback(ChatGroup.class, id, task));
    }

    public ChatGroup getTargetIdGroup(int id) {
        synchronized (mLock) {
            for (ChatGroup group : mChatGroup) {
                if (group.id == id) {
                    return group;
                }
            }
        }
        return null;
    }

    private class TargetIdGroupCallback extends AllGroupLoadCallback {
        GroupTask mTask;
        int mId;

        /**
         * Passes no list listener to the parent, so only this class's own onSuccess reports to the
         * task.
         */
        public TargetIdGroupCallback(Class<ChatGroup> cla, int id, GroupTask task) {
            super(cla);
            mTask = task;
            mId = id;
        }

        @Override
        public void onSuccess(Headers headers, List<ChatGroup> result, boolean isCache, Object... options) {
            synchronized (mLock) {
                for (ChatGroup group : mChatGroup) {
                    if (group.id == mId) {
                        mTask.onLoad(group);
                        return;
                    }
                }
                mTask.onFailure();
            }
        }

        @Override
        public void onFailure(Exception e) {
            mTask.onFailure();
        }
    }

    private class AllGroupLoadCallback extends ObjectArrayCallback<ChatGroup> {
        GroupListTask mTask;

        public AllGroupLoadCallback(Class<ChatGroup> cla) {
            super(cla);
        }

        public AllGroupLoadCallback(Class<ChatGroup> cla, GroupListTask listener) {
            super(cla);
            mTask = listener;
        }

        @Override
        public void afterProcess(List<ChatGroup> result, Object... options) {
            synchronized (mLock) {
                for (ChatGroup cg : mChatGroup) {
                    int index = result.indexOf(cg);
                    if (index != -1) {
                        ChatGroup tmp = result.get(index);
                        tmp.mImageUrl = cg.mImageUrl;
                    }
                }
                mDB.addAll(result);
                mChatGroup.clear();
                mChatGroup.addAll(result);
            }
        }

        @Override
        public void onSuccess(Headers headers, List<ChatGroup> result, boolean isCache, Object... options) {
            if (mTask != null) {
                mTask.onLoad(mChatGroup);
            }
        }

        @Override
        public void onFailure(Exception e) {
        }
    }

    public interface GroupTask {

        public void onLoad(ChatGroup group);

        public void onFailure();
    }

    /**
     * Supplies an empty onFailure, so callers only need to implement onLoad.
     */
    public static abstract class SimpleGroupTask implements GroupTask {
        @Override
        public void onFailure() {
        }
    }

    public interface GroupListTask {

        public void onLoad(List<ChatGroup> list);
    }

}
