/*
 * Holds process-wide settings as static fields: device paths and screen metrics filled by init,
 * plus the server connection settings. Server settings come either from a SimpleConfig persisted
 * under the "config" key or from "KEY=VALUE" text parsed by loadConfigFromString. They are
 * installed by apply, which also persists them, or by applyNotSave, which does not. init must run
 * before the fields it fills are read, and isCurrent compares a candidate against the installed
 * settings.
 */
package com.dalrirel.base.config;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.FileUtils;
import com.dalrirel.base.utils.MD5;
import com.dalrirel.base.utils.Sp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;

public class Config {
    public static String APP_FILE_DIR = null;
    public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    public static String COMPANY_NAME = null;
    public static String CONFIG_IDENTIFY = null;
    public static boolean CONFIG_LOAD_SUCCESS = false;
    public static float DENSITY = 0.0f;
    public static final String ERROR_TAG = "error";
    public static final String HACK_PATCH = "hack.dat";
    public static String HOST = null;
    public static final String IM_NOTIFY_ADMIN = "exampleco";
    public static int IM_PORT = 0;
    public static String IM_SERVER_HOST = null;
    public static String IM_SERVER_NAME = "exampleco";
    public static File LOG_FILE = new File(Environment.getExternalStorageDirectory(), "eqt.log");
    /**
     * 2097152 bytes is 2 × 1024 × 1024, i.e. 2 MiB.
     */
    public static long MAX_LOG_FILE_LENGTH = 2097152;
    public static final int PAGE_SIZE = 11;
    public static boolean PLAY_NOTIFY_SOUND = false;
    public static File SDCARD_CACHE_DIR = null;
    public static final String SERVER_RESOURCE = "Mobile";
    public static float SCALE_DENSITY = 0.0f;
    public static int SCREEN_HEIGHT = 0;
    public static int SCREEN_WIDTH = 0;
    public static boolean WRITE_LOG_TO_FILE = true;
    public static long ORGID = 0;
    public static boolean DEBUG_LOG = true;

    /**
     * Serializable snapshot of the server settings, the form that is persisted and later restored.
     */
    public static class SimpleConfig implements Serializable {
        public String COMPANY_NAME;
        public String CONFIG_IDENTIFY;
        public String HOST;
        public int IM_PORT;
        public String IM_SERVER_HOST;
        public long ORGID;

        public static SimpleConfig fromCurrentConfig() {
            SimpleConfig sc = new SimpleConfig();
            sc.HOST = Config.HOST;
            sc.COMPANY_NAME = Config.COMPANY_NAME;
            sc.IM_SERVER_HOST = Config.IM_SERVER_HOST;
            sc.IM_PORT = Config.IM_PORT;
            sc.ORGID = Config.ORGID;
            sc.CONFIG_IDENTIFY = Config.CONFIG_IDENTIFY;
            return sc;
        }

        /**
         * Equality and hashCode use only CONFIG_IDENTIFY, the hash of host and organisation id, so
         * snapshots differing only in company name, IM host or port still match.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            SimpleConfig that = (SimpleConfig) o;
            if (this.CONFIG_IDENTIFY != null) {
                return this.CONFIG_IDENTIFY.equals(that.CONFIG_IDENTIFY);
            }
            if (that.CONFIG_IDENTIFY != null) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            return this.CONFIG_IDENTIFY != null ? this.CONFIG_IDENTIFY.hashCode() : 0;
        }
    }

    /**
     * Fills paths and screen metrics, then restores the saved snapshot if one exists. With no
     * snapshot, CONFIG_LOAD_SUCCESS keeps its prior value and the server fields stay unset. The
     * notify-sound preference defaults to true.
     */
    public static void init(Application app) {
        APP_FILE_DIR = app.getFilesDir().getAbsolutePath();
        SDCARD_CACHE_DIR = new File(Environment.getExternalStorageDirectory(), "EQT");
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        DENSITY = metrics.density;
        SCALE_DENSITY = metrics.scaledDensity;
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        SimpleConfig saved = FileUtils.getObject("config", SimpleConfig.class);
        PLAY_NOTIFY_SOUND = Sp.get(app).getBoolean("PLAY_NOTIFY_SOUND", true);
        if (saved != null) {
            try {
                applyNotSave(saved);
            } catch (Exception e) {
                ELog.printException(e);
                CONFIG_LOAD_SUCCESS = false;
                loadDefaultConfig(app);
            }
        }
    }

    /**
     * Parses and applies in one step and returns false on any exception, including null text. A
     * parse failure throws before apply runs, so the installed settings stay unchanged.
     */
    public static boolean bindConfig(String str) {
        try {
            SimpleConfig sc = loadConfigFromString(str);
            apply(sc);
            return true;
        } catch (Exception e) {
            ELog.printException(e);
            return false;
        }
    }

    /**
     * A missing asset yields null text, which bindConfig rejects, leaving the current settings
     * unchanged.
     */
    public static void loadDefaultConfig(Context context) {
        try {
            bindConfig(loadDefaultConfigString(context));
        } catch (Exception e) {
            ELog.printException(e);
        }
    }

    // Reads the bundled "config" asset as text; returns null on failure.
    public static String loadDefaultConfigString(Context context) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = context.getAssets().open("config");
            // Reads in 4086-byte chunks until read returns -1; toString then decodes the bytes
            // with the platform default charset.
            byte[] buffer = new byte[4086];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            in.close();
            return out.toString();
        } catch (Exception e) {
            ELog.printException(e);
            return null;
        }
    }

    /**
     * Installs the settings first and then persists them, so the next init restores them.
     */
    public static void apply(SimpleConfig sc) {
        applyNotSave(sc);
        FileUtils.saveObject(sc, "config");
    }

    /**
     * Copies the six fields into the statics without persisting; init uses it to restore the saved
     * snapshot.
     */
    public static void applyNotSave(SimpleConfig sc) {
        HOST = sc.HOST;
        COMPANY_NAME = sc.COMPANY_NAME;
        IM_SERVER_HOST = sc.IM_SERVER_HOST;
        IM_PORT = sc.IM_PORT;
        ORGID = sc.ORGID;
        CONFIG_IDENTIFY = sc.CONFIG_IDENTIFY;
        CONFIG_LOAD_SUCCESS = true;
    }

    // Parses "KEY=VALUE" lines into a SimpleConfig.
    public static SimpleConfig loadConfigFromString(String str) throws Exception {
        SimpleConfig sc = new SimpleConfig();
        BufferedReader reader = new BufferedReader(new StringReader(str));
        HashMap<String, String> map = new HashMap<>();
        String line;
        while ((line = reader.readLine()) != null) {
            // Every line, blank ones included, needs an '=', or kv[1] throws. Only the first two
            // pieces count, so "HOST=a=b" stores "a", and a repeated key keeps its last value.
            String[] kv = line.split("=");
            map.put(kv[0].trim(), kv[1].trim());
        }
        sc.HOST = map.get("HOST");
        sc.COMPANY_NAME = map.get("COMP");
        sc.IM_SERVER_HOST = map.get("IMIP");
        // IMPT is required, because a missing key makes Integer.valueOf throw; ORGID is optional
        // and defaults to 0.
        sc.IM_PORT = Integer.valueOf(map.get("IMPT"));
        sc.ORGID = map.containsKey("ORGID") ? Long.valueOf(map.get("ORGID")).longValue() : 0L;
        // For example, HOST "api.host" with no ORGID is hashed as "api.host-0".
        sc.CONFIG_IDENTIFY = MD5.md5(sc.HOST.trim() + "-" + sc.ORGID);
        // Rejects text missing HOST, COMP or IMIP, or with port 0.
        if (sc.HOST == null || sc.COMPANY_NAME == null || sc.IM_SERVER_HOST == null || sc.IM_PORT == 0) {
            throw new NullPointerException("HOST and COMPANY_NAME  con`t not be null");
        }
        return sc;
    }

    /**
     * Compares every server field except CONFIG_IDENTIFY. HOST, COMPANY_NAME and IM_SERVER_HOST
     * must already be installed, since calling equals on a null static throws.
     */
    public static boolean isCurrent(SimpleConfig c) {
        return HOST.equals(c.HOST) && COMPANY_NAME.equals(c.COMPANY_NAME) && IM_SERVER_HOST.equals(c.IM_SERVER_HOST) && IM_PORT == c.IM_PORT && ORGID == c.ORGID;
    }
}
