/*
 * Holds one entry of a conversation list (partner jid, last message text and time, unread count,
 * delete flag and message type enums) and carries it between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must keep the same field order, and CREATOR is how the
 * platform rebuilds instances. Equality and hashing use jid alone, so collections treat two
 * entries with the same jid as one conversation.
 */
package com.dalrirel.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class XmppSimpleConversation implements Parcelable {
    /**
     * uid
     */
    public String uid;
    /**
     * 好友的jid
     */
    public String jid;
    /**
     * 最后一条聊天信息的时间戳
     */
    public long lastTime;
    /**
     * 最后一条聊天的内容
     */
    public String lastMsg;
    /**
     * 最后一条内容的用户jid
     */
    public String lastMsgUserJid;

    /**
     * 未读消息计数
     */
    public int unReadMsgCount;

    /**
     * 是否删除
     */
    public boolean isDelete;
    /**
     * 消息方向
     */
    public XmppMessage.Direct direct;
    /**
     * 聊天类型
     */
    public XmppMessage.ChatType chatType;
    /**
     * 内容类型
     */
    public XmppMessage.ContentType contentType;

    public XmppSimpleConversation() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. lastMsgUserJid, direct and contentType
     * are not read here, so they stay null on the rebuilt object.
     */
    protected XmppSimpleConversation(Parcel in) {
        uid = in.readString();
        jid = in.readString();
        lastTime = in.readLong();
        lastMsg = in.readString();
        unReadMsgCount = in.readInt();
        // The boolean is stored as one byte, 1 or 0. Any nonzero byte reads back as true.
        isDelete = in.readByte() != 0;
        chatType = XmppMessage.ChatType.from(in.readInt());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XmppSimpleConversation that = (XmppSimpleConversation) o;

        // True when both jids are null or both strings are equal. For example, two entries with
        // jid "a@x" and different lastTime compare equal.
        return !(jid != null ? !jid.equals(that.jid) : that.jid != null);

    }

    @Override
    public int hashCode() {
        return jid != null ? jid.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.jid);
        dest.writeLong(this.lastTime);
        dest.writeString(this.lastMsg);
        dest.writeInt(this.unReadMsgCount);
        dest.writeByte(this.isDelete ? (byte) 1 : (byte) 0);
        // The enum is written as its ordinal and decoded by ChatType.from, so reordering the
        // ChatType constants changes what a parcel decodes to.
        dest.writeInt(this.chatType.ordinal());
    }

    public static final Creator<XmppSimpleConversation> CREATOR = new Creator<XmppSimpleConversation>() {
        @Override
        public XmppSimpleConversation createFromParcel(Parcel source) {
            return new XmppSimpleConversation(source);
        }

        @Override
        public XmppSimpleConversation[] newArray(int size) {
            return new XmppSimpleConversation[size];
        }
    };

    @Override
    public String toString() {
        return "XmppSimpleConversation{" +
                "uid='" + uid + '\'' +
                ", jid='" + jid + '\'' +
                ", lastTime=" + lastTime +
                ", lastMsg='" + lastMsg + '\'' +
                ", lastMsgUserJid='" + lastMsgUserJid + '\'' +
                ", unReadMsgCount=" + unReadMsgCount +
                ", isDelete=" + isDelete +
                ", direct=" + direct +
                ", chatType=" + chatType +
                ", contentType=" + contentType +
                '}';
    }
}
