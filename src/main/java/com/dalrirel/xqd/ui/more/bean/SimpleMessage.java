/*
 * Serializable message record with id, text, read flag and creation date.
 */
package com.dalrirel.xqd.ui.more.bean;

import java.io.Serializable;

public class SimpleMessage implements Serializable {
    public int id;
    public String description;
    public boolean isRead;
    public long createDate;
}
