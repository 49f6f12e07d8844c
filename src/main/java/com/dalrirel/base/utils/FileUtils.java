/*
 * Stores objects as JSON files in Config.APP_FILE_DIR and reads them back as one object, a generic
 * type or a list. It also copies data between files, assets and streams. Failures are logged
 * through ELog and reported as null or false rather than thrown. The copy overloads all go through
 * the four-argument fileCopy, which closes only the streams the overloads opened themselves.
 */
package com.dalrirel.base.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalrirel.base.config.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * file operation class
 *
 */

public class FileUtils {

    public static void saveObject(Object obj, String fileName) {
        File file = new File(Config.APP_FILE_DIR, fileName);
        try {
            // The JSON is encoded with the platform default charset, while the readers below
            // decode it as UTF-8. An existing file is overwritten.
            String json = JSON.toJSONString(obj);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(json.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            ELog.printException(e);
        }
    }

    public static <T> T getObject(String fileName, Class<T> cls) {
        T object = null;
        try {
            File f = new File(Config.APP_FILE_DIR, fileName);
            if (f.exists()) {
                // The whole file is read into one array sized from its length and then parsed. A
                // missing file or any exception leaves the result null.
                byte[] bytes = new byte[(int) f.length()];
                FileInputStream fis = new FileInputStream(f);
                try {
                    fis.read(bytes, 0, bytes.length);
                } finally {
                    fis.close();
                }
                object = JSON.parseObject(new String(bytes, "UTF-8"), cls);
            }
        } catch (Exception e) {
            ELog.printException(e);
        }
        return object;
    }

    /**
     * A TypeReference keeps generic type arguments, for example new
     * TypeReference<List<String>>(){}, which a plain Class cannot.
     */
    public static <T> T getObject(String fileName, TypeReference<T> typeReference) {
        T object = null;
        try {
            File f = new File(Config.APP_FILE_DIR, fileName);
            if (f.exists()) {
                byte[] bytes = new byte[(int) f.length()];
                FileInputStream fis = new FileInputStream(f);
                try {
                    fis.read(bytes, 0, bytes.length);
                } finally {
                    fis.close();
                }
                object = JSON.parseObject(new String(bytes, "UTF-8"), typeReference);
            }
        } catch (Exception e) {
            ELog.printException(e);
        }
        return object;
    }

    public static <T> List<T> getArrayObject(String fileName, Class<T> cls) {
        List<T> list = null;
        try {
            File f = new File(Config.APP_FILE_DIR, fileName);
            if (f.exists()) {
                byte[] bytes = new byte[(int) f.length()];
                FileInputStream fis = new FileInputStream(f);
                try {
                    fis.read(bytes, 0, bytes.length);
                } finally {
                    fis.close();
                }
                // Returns null when the file is missing or when reading or parsing fails.
                list = JSON.parseArray(new String(bytes, "UTF-8"), cls);
            }
        } catch (Exception e) {
            ELog.printException(e);
        }
        return list;
    }

    public static boolean delete(String fileName){
        File file = new File(Config.APP_FILE_DIR, fileName);
        // Returns false if the file did not exist or could not be removed.
        return file.delete();
    }
    
    public static boolean assetsFileCopy(Context ctx, String assetsName, File out){
        // Both streams are opened here and closed by the copy. If the asset cannot be opened, the
        // null stream makes the copy return false.
        return fileCopy(assetsOpen(ctx, assetsName), true, outputStream(out), true);
    }
    
    public static boolean fileCopy(File in, File out){
        return fileCopy(inputStream(in), true, outputStream(out), true);
    }
    
    public static boolean fileCopy(InputStream in, File out){
        // The caller's input stream is left open; only the output file stream is closed.
        return fileCopy(in, false, outputStream(out), true);
    }
    
    public static boolean fileCopy(File in, OutputStream out){
        // The file input is closed, and the caller's output stream is left open.
        return fileCopy(inputStream(in), true, out, false);
    }

    public static boolean fileCopy(InputStream in, OutputStream out, boolean close){
        return fileCopy(in, close, out, close);
    }
    
    /**
     * Returns true only when reading, writing and flushing all finish; errors while closing are
     * logged but do not change the result. A null stream, as returned by the opening helpers on
     * failure, throws NullPointerException inside the try, so it is logged and false is returned.
     */
    public static boolean fileCopy(InputStream in, boolean closein, OutputStream out, boolean closeout){
        boolean result = false;
        byte[] tmp = new byte[8096];
        int len;
        try {
            while((len = in.read(tmp)) != -1){
                out.write(tmp, 0, len);
            }
            out.flush();
            result = true;
        } catch (Exception e) {
            ELog.printException(e);
        }finally{
            try {
                if(closein){
                    in.close();
                }
            } catch (Exception e) {
                ELog.printException(e);
            }
            try {
                if(closeout){
                    out.close();
                }
            } catch (Exception e) {
                ELog.printException(e);
            }
        }
        return result;
    }
    
    /**
     * These three helpers log the error and return null instead of throwing when opening fails.
     */
    public static InputStream assetsOpen(Context ctx, String name){
        InputStream stream = null;
        try {
            stream = ctx.getAssets().open(name);
        } catch (Exception e) {
            ELog.printException(e);
        }
        return stream;
    }
    
    public static OutputStream outputStream(File file){
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
        } catch (Exception e) {
            ELog.printException(e);
        }
        return stream;
    }
    
    public static InputStream inputStream(File file){
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
        } catch (Exception e) {
            ELog.printException(e);
        }
        return stream;
    }
}
