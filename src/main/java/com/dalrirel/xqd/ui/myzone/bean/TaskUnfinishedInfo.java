/*
 * Serializable pair of a user name and a double unfinished percentage, with no logic.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class TaskUnfinishedInfo implements Serializable {
    public String userName;
    public double unCompletePrecent;
}
