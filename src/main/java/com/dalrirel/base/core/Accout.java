/*
 * Holds the saved login credentials as one shared instance, read from the file store under the key
 * "acc" when the class loads and replaced by an empty Accout if nothing is stored there. The set
 * and clear methods keep the stored copy and the in-memory instance in step.
 */
package com.dalrirel.base.core;

import com.dalrirel.base.utils.FileUtils;

import java.io.Serializable;

public class Accout implements Serializable {
    private static Accout instance = readOffline();

    public String userName;
    public String password;
    public boolean hasOfflineCache;

    public static Accout getInstance() {
        return instance;
    }

    /**
     * Although this is an instance method, it replaces the shared instance with the argument and
     * persists that argument, whatever the receiver is.
     */
    public void set(Accout accout) {
        instance = accout;
        offlineCache(accout);
    }

    /**
     * The stored copy is deleted as well, so nothing is restored from the file on the next start.
     */
    public void clear() {
        FileUtils.delete("acc");
        instance = new Accout();
    }

    private static void offlineCache(Accout accout) {
        FileUtils.saveObject(accout, "acc");
    }

    private static Accout readOffline() {
        Accout accout = FileUtils.getObject("acc", Accout.class);
        if (accout == null) {
            accout = new Accout();
        }
        return accout;
    }

    public Accout() {
    }

    public Accout(String userName, String password, boolean hasOfflineCache) {
        this.userName = userName;
        this.password = password;
        this.hasOfflineCache = hasOfflineCache;
    }

    @Override
    public String toString() {
        return "Accout{" +
                "userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", hasOfflineCache=" + hasOfflineCache +
                '}';
    }
}
