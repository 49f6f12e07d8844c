/*
 * Plain holder of an id, score and actual value; unlike its neighbours it is not Serializable.
 */
package com.dalrirel.xqd.ui.myzone.bean;

public class TaskConfirm {
    public long id;
    public int score;
    public String actualValue;
}
