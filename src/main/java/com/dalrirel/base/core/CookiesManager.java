/*
 * Keeps the session cookie string in memory and in the file store under "c". get loads it from the
 * file on first use, while save and clear update both places.
 */
package com.dalrirel.base.core;

import com.dalrirel.base.utils.FileUtils;

public class CookiesManager {
    public static CookiesManager instance = new CookiesManager();

    public static CookiesManager getInstance() {
        return instance;
    }

    private CookiesManager() {
    }

    private String cookies;

    public void save(String string) {
        cookies = string;
        FileUtils.saveObject(string, "c");
    }

    public String get() {
        if (cookies == null) {
            cookies = FileUtils.getObject("c", String.class);
        }
        return cookies;
    }

    public boolean hasCookies() {
        String cc = get();
        // Null, empty or whitespace-only cookies all count as absent.
        return cc != null &&
                !"".equals(cc.trim());
    }

    public void clear() {
        cookies = null;
        FileUtils.delete("c");
    }

}
