/*
 * Serializable pair of a user id and a user name.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class PerformanceInfo implements Serializable {
    public int userId;
    public String userName;
}
