/*
 * Adds one public int field to Status and makes the class Serializable.
 */
package com.dalrirel.xqd.ui.echat.bean;

import com.dalrirel.xqd.rubbish.bean.Status;

import java.io.Serializable;

public class CreateGroupStatus extends Status implements Serializable {

    // 此群的id
    public int obj;
}
