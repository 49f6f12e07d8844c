/*
 * Persists response results to disk under a per-user directory, one file per URL, named from the
 * URL's hash. Processable results write their own serialized form, and plain responses are stored
 * as a single UTF string. RequestController later reads them back with an ObjectInputStream.
 */
package com.dalrirel.base.net;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.callback.Processable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class HttpCache {
	/**
	 * 保存网络请求立即处理后的对象
	 * @param url
	 * @param processable
	 */
	public static void saveCache(String url,Processable processable){
		File file = getTargetFile(url);
		ObjectOutputStream oos = null;
		try {
			// Opening the stream truncates any existing file for this URL, so each save replaces
			// the previous cache entry.
			oos = new ObjectOutputStream(new FileOutputStream(file));
			processable.writeToStream(oos);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(oos);
			// Removes the partly written file so a later cache read finds no entry instead of
			// truncated data.
			file.delete();
		}
	}
	
	/**
	 * 保存网络请求所返回的字符串
	 * @param url
	 * @param string
	 */
	public static void saveCache(String url,String string){
		File file = getTargetFile(url);
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			// writeUTF accepts at most 65535 encoded bytes; a longer body throws, is caught below,
			// and leaves no cache file.
			oos.writeUTF(string);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(oos);
			file.delete();
		}
	}
	
	private static void closeQuietly(ObjectOutputStream oos){
		if (oos == null) return;
		try {
			oos.close();
		} catch (Exception ignored) {
		}
	}
	
	public static File getTargetFile(String url){
		// The directory mixes the config identifier and the current user's id, so switching users
		// switches cache directories.
		File file = new File(Config.APP_FILE_DIR+"/httpCache/http"+Config.CONFIG_IDENTIFY + "-"+User.getInstance().id,makeName(url));
		file.getParentFile().mkdirs();
		return file;
	}
	
	public static String makeName(String url){
		// Only the hash is used, so two URLs with equal hash codes share one file, and a negative
		// hash gives a name such as url_-42.
		return "url_"+url.hashCode();
	}
}
