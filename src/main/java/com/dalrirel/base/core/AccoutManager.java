/*
 * Saves and restores whole login sessions. saveAccoutWithCurrentConfig packs the current User,
 * Accout, cookie string and a config snapshot into one Base64 record in AccoutDB, keyed by the
 * config identifier plus the user id. getCacheAccoutList decodes the stored records into
 * AccoutBunle objects, and apply pushes a chosen bundle back into the shared instances.
 */
package com.dalrirel.base.core;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.db.AccoutDB;
import com.dalrirel.base.utils.ELog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AccoutManager {

    private static AccoutManager instance = new AccoutManager();

    public static AccoutManager getInstance() {
        return instance;
    }

    public void deleteCurrentLoginAccoutConfig(Context context) {
        // Builds the same "identifier-userId" key as the save path, so identifier X and user id 12
        // give "X-12", and removes that user's record for the current config.
        String id = Config.CONFIG_IDENTIFY + "-" + User.getInstance().id;
        AccoutDB accoutDB = new AccoutDB(context);
        accoutDB.deleteAccoutInfo(id);
    }

    public void saveAccoutWithCurrentConfig(Context context) {
        User user = User.getInstance();
        Accout accout = Accout.getInstance();
        CookiesManager cookies = CookiesManager.getInstance();
        Config.SimpleConfig config = Config.SimpleConfig.fromCurrentConfig();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024 * 5);
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // The four strings are written in a fixed order: user JSON, account JSON, raw cookies,
            // config JSON. The reader must take them back in exactly this order. writeUTF rejects
            // any string over 65535 encoded bytes, which lands in the catch and saves nothing.
            oos.writeUTF(JSON.toJSONString(user));
            oos.writeUTF(JSON.toJSONString(accout));
            oos.writeUTF(cookies.get());
            oos.writeUTF(JSON.toJSONString(config));
            oos.flush();
            oos.close();

            String id = config.CONFIG_IDENTIFY + "-" + user.id;
            String content = Base64.encodeToString(bos.toByteArray(),Base64.DEFAULT);
            AccoutDB accoutDB = new AccoutDB(context);
            accoutDB.saveAccoutInfo(id, content);
        } catch (Exception e) {
            ELog.printException(e);
        }
    }


    public Runnable getSaveActionRunnable() {
        // Uses the application instance as context, so the save can run later without any
        // Activity.
        return new Runnable() {
            @Override
            public void run() {
                saveAccoutWithCurrentConfig(BaseApplication.getInstance());
            }
        };
    }

    public List<AccoutBunle> getCacheAccoutList(Context context) {
        List<AccoutBunle> accoutBunle = new ArrayList<>();
        AccoutDB accoutDB = new AccoutDB(context);
        List<String> strList = accoutDB.readAllContent();
        // Records that fail to decode come back as null and are skipped, so one bad record does
        // not hide the others.
        for (String str : strList) {
            AccoutBunle ab = getAccountBundleFromContentTxt(str);
            if (ab != null) {
                accoutBunle.add(ab);
            }
        }
        return accoutBunle;
    }

    /**
     * Returns null instead of throwing on bad Base64, truncated data or JSON that does not parse.
     */
    private AccoutBunle getAccountBundleFromContentTxt(String string) {
        try {
            AccoutBunle bunle = new AccoutBunle();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.DEFAULT)));
            bunle.user = JSON.parseObject(ois.readUTF(), User.class);
            bunle.accout = JSON.parseObject(ois.readUTF(), Accout.class);
            bunle.cookies = ois.readUTF();
            bunle.config = JSON.parseObject(ois.readUTF(), Config.SimpleConfig.class);
            return bunle;
        } catch (Exception e) {
            ELog.printException(e);
        }
        return null;
    }

    public static class AccoutBunle {
        public User user;
        public Accout accout;
        public String cookies;
        public Config.SimpleConfig config;

        /**
         * Restores the user, the account, the cookies and then the config. The first three setters
         * also write their own stores.
         */
        public void apply() {
            User.getInstance().set(user);
            Accout.getInstance().set(accout);
            CookiesManager.getInstance().save(cookies);
            Config.apply(config);
        }

    }

}
