/*
 * Serializable icon update response: a success flag, a pictureUrl, and the user as SU, which holds
 * its own pictureUrl.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;

public class UserIcoUpdate implements Serializable {
    public boolean success;
    public String pictureUrl;
    public SU user;

    public static class SU implements Serializable {
        public String pictureUrl;

    }
}
