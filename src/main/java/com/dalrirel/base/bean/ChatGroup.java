/*
 * Serializable chat-group record extending Person with a group id, jid, owner, image URL and URL
 * list.
 */
package com.dalrirel.base.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class ChatGroup extends Person implements Serializable {
    public int id;
    public String jid;
    /**
     * Transient, so the bitmap is not serialized and is null after deserialization.
     */
    public transient Bitmap mIco;
    public String mImageUrl;
    public String ownerId;
    public List<String> urls;

    public ChatGroup() {
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // This id hides Person.id, so equal groups need both the inherited id (checked in
        // super.equals) and this one to match.
        return this.id == ((ChatGroup) obj).id;
    }

    public int hashCode() {
        return (super.hashCode() * 31) + this.id;
    }
}
