/*
 * Serializable base result with a success flag and a msg string.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;

public class Status implements Serializable {
    public boolean success;
    public String msg;
}
