/*
 * Saved XMPP credentials, with a process-wide current account loaded from the "xa" file when the
 * class is first used. On disk the username and password are Base64-encoded; in memory they are
 * plain text. set saves a new account and makes it current, and clearAccount deletes the file and
 * installs an empty account.
 */
package com.dalrirel.im;

import android.util.Base64;

import com.dalrirel.base.utils.FileUtils;

import java.io.Serializable;

public class XmppAccount implements Serializable {
    public String username;
    public String password;
    public boolean hasAccount;
    private static XmppAccount instance = readOffline();

    public static XmppAccount getInstance() {
        return instance;
    }

    public XmppAccount() {
    }

    public XmppAccount(String username, String password, boolean hasAccount) {
        this.username = username;
        this.password = password;
        this.hasAccount = hasAccount;
    }

    private static XmppAccount readOffline() {
        // When nothing is loaded, the result is an empty account with hasAccount false, and its
        // fields are not decoded.
        XmppAccount xa = FileUtils.getObject("xa", XmppAccount.class);
        if (xa == null) {
            xa = new XmppAccount();
        }
        if (xa.hasAccount) {
            xa.username = new String(Base64.decode(xa.username, Base64.DEFAULT));
            xa.password = new String(Base64.decode(xa.password, Base64.DEFAULT));
        }
        return xa;
    }

    /**
     * Encodes into this object only long enough to save it, then makes the argument current and
     * copies its plain values back; account.username and account.password must be non-null, since
     * getBytes is called on them.
     */
    public void set(XmppAccount account) {
        if (account == null) {
            return;
        }
        username = Base64.encodeToString(account.username.getBytes(), Base64.DEFAULT);
        password = Base64.encodeToString(account.password.getBytes(), Base64.DEFAULT);
        hasAccount = account.hasAccount;
        FileUtils.saveObject(this, "xa");
        instance = account;
        username = account.username;
        password = account.password;
        hasAccount = account.hasAccount;
    }

    public void clearAccount() {
        username = null;
        password = null;
        hasAccount = false;
        FileUtils.delete("xa");
        instance = new XmppAccount();
    }

    public static boolean isLegalAccount(String username, String password) {
        return !isNullorEmpty(username) && !isNullorEmpty(password);
    }

    public static boolean isNullorEmpty(String str) {
        return (str == null || "".equals(str.trim()));
    }

    @Override
    public String toString() {
        return "XmppAccount{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", hasAccount=" + hasAccount +
                '}';
    }
}
