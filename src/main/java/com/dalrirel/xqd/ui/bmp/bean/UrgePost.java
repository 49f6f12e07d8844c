/*
 * Serializable holder pairing a bill id with a comment, both filled in by its only constructor.
 */
package com.dalrirel.xqd.ui.bmp.bean;

import java.io.Serializable;

public class UrgePost implements Serializable{
    public long billId;
    public String comment;

    public UrgePost(long billId, String comment) {
        this.billId = billId;
        this.comment = comment;
    }
}
