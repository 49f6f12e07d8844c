/*
 * Models one chat message as the app stores and shows it, and converts it to and from Smack
 * stanzas whose body is a JSON MessageBody. fromReceiveMessage turns an incoming stanza into a
 * receive-direction message and falls back to raw text when the JSON cannot be read; toSendMessage
 * does the reverse for outgoing ones. The enums map stored or parcelled integers back to values,
 * and the class also travels between Android components as a Parcelable. Equality and hashing rest
 * on the stanza id alone.
 */
package com.dalrirel.im.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.bean.JID;
import com.dalrirel.base.utils.ELog;

import org.jivesoftware.smack.packet.Message;

public class XmppMessage implements Parcelable {

    public enum Direct {
        send, receive;
        /**
         * Takes an ordinal: 0 is send and 1 is receive; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Direct from(int i) {
            return values()[i];
        }
    }

    /**
     * index() is the wire value written into MessageBody.type and equals the ordinal for every
     * constant except UNKNOW, which is 666.
     */
    public enum ContentType {
        TEXT(0), IMAGE(1), FILE(2), VOICE(3), LOCATION(4), VOTE(5), UNKNOW(666);

        int index;

        private ContentType(int index) {
            this.index = index;
        }

        public int index() {
            return this.index;
        }

        static int COUNT = values().length;

        public static int count() {
            return COUNT;
        }

        /**
         * Takes an ordinal, and also accepts the wire index since the two match. Values 0 to 6 map
         * directly; anything else, including 666, becomes UNKNOW, so an unknown type survives a
         * send and receive round trip.
         */
        public static ContentType from(int i) {
            return i >= 0 && i < COUNT ? values()[i] : UNKNOW;
        }
    }

    public enum SendStatus {
        UPLOADING, UPLOAD_FAIL, SENDING, SEND_SUCCESS, SEND_FAIL;

        /**
         * Takes an ordinal; out-of-range values throw rather than falling back.
         */
        public static SendStatus from(int i) {
            return values()[i];
        }
    }

    public enum ChatType {
        chat, groupchat, unknown;
        static ChatType[] values = values();

        /**
         * Only chat and groupchat map through; every other Smack message type becomes unknown.
         */
        public static ChatType fromMessageType(Message.Type type) {
            switch (type) {
                case chat:
                    return chat;
                case groupchat:
                    return groupchat;
                default:
                    return unknown;
            }
        }

        /**
         * Only 0 and 1 are accepted; 2 and every other value map to unknown.
         */
        public static ChatType from(int i) {
            return i >= 0 && i < values.length - 1 ? values[i] : unknown;
        }
    }

    public String id;
    public Direct mDirect;
    public ChatType mChatType;
    public ContentType mContentType;
    public String mSender;
    public String mSenderResource;
    public String mBody;

    public boolean isRead;
    /**
     * Defaults to SEND_SUCCESS, so received messages, which fromReceiveMessage leaves unset,
     * report success.
     */
    public SendStatus mSendStatus = SendStatus.SEND_SUCCESS;

    public String mTarget;

    public long mMsgTime;

    public String mUrl;
    public String mLocalUrl;
    public long mFileSize;

    public boolean hasHDPhoto;
    public boolean isHDPhotoLoad;
    public String uuid;

    public boolean isVoicePlayed;

    /**
     * Not written to a Parcel and not copied by clone, so every copy starts with false.
     */
    public transient boolean isVoicePlaying;
    public String mGroupId;

    @Override
    public String toString() {
        return "XmppMessage{" +
                "id='" + id + '\'' +
                ", mDirect=" + mDirect +
                ", mType=" + mContentType +
                ", mBody='" + mBody + '\'' +
                ", isRead=" + isRead +
                ", mSendStatus=" + mSendStatus +
                ", mSender='" + mSender + '\'' +
                ", mSenderResource='" + mSenderResource + '\'' +
                ", mTarget='" + mTarget + '\'' +
                ", mMsgTime=" + mMsgTime +
                ", mUrl='" + mUrl + '\'' +
                ", mLocalUrl='" + mLocalUrl + '\'' +
                ", mFileSize=" + mFileSize +
                ", hasHDPhoto=" + hasHDPhoto +
                ", isHDPhotoLoad=" + isHDPhotoLoad +
                ", uuid='" + uuid + '\'' +
                ", isVoicePlaying=" + isVoicePlaying +
                '}';
    }

    public XmppMessage() {
    }

    /**
     * Two messages are equal only when they share a non-null id. With a null id only the same
     * instance matches, and hashCode falls back to the identity hash to agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        XmppMessage that = (XmppMessage) o;

        return id != null && id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    /**
     * Parses the body as MessageBody JSON; a parse failure or a null result yields a placeholder
     * of type UNKNOW with empty content and the current time. mTarget is set to the sender's bare
     * JID, and the resource is kept separately.
     */
    public static XmppMessage fromReceiveMessage(Message msg) {
        JID from = new JID(msg.getFrom());
        String body = msg.getBody();
        MessageBody msgBody = null;
        try {
            msgBody = JSON.parseObject(body, MessageBody.class);
        } catch (Exception e) {
            ELog.printException(e);
        }
        if (msgBody == null) {
            msgBody = new MessageBody();
            msgBody.type = ContentType.UNKNOW.index();
            msgBody.time = System.currentTimeMillis();
            msgBody.content = "";
        }
        XmppMessage xmsg = new XmppMessage();
        xmsg.id = msg.getStanzaId();
        xmsg.mDirect = Direct.receive;
        xmsg.mChatType = ChatType.fromMessageType(msg.getType());
        xmsg.mContentType = ContentType.from(msgBody.type);
        xmsg.mBody = msgBody.content;

        xmsg.mSender = from.toBareJID();
        xmsg.mSenderResource = from.getResource();
        xmsg.mTarget = xmsg.mSender;
        xmsg.mMsgTime = msgBody.time;

        xmsg.mUrl = msgBody.url;
        xmsg.mFileSize = msgBody.fileSize;
        xmsg.hasHDPhoto = msgBody.hasHDPhoto;
        xmsg.uuid = msgBody.uuid;
        xmsg.mGroupId = msgBody.groupId;

        // For any UNKNOW type, placeholder or declared, the raw stanza body replaces the content
        // so the text is not lost.
        if (xmsg.mContentType == ContentType.UNKNOW)
            xmsg.mBody = body;
        return xmsg;
    }

    /**
     * Fills only the recipient and the JSON body; the stanza id is left to the caller.
     */
    void toSendMessage(Message msg) {
        MessageBody msgBody = new MessageBody();
        msgBody.content = mBody;
        // The time is taken at conversion, not from mMsgTime, so a resend carries the retry time.
        msgBody.time = System.currentTimeMillis();
        msgBody.type = mContentType.index();
        msgBody.uuid = uuid;
        msgBody.url = mUrl;
        msgBody.fileSize = mFileSize;
        msgBody.hasHDPhoto = hasHDPhoto;
        msgBody.groupId = mGroupId;
        msg.setTo(mTarget);
        msg.setBody(JSON.toJSONString(msgBody));
    }

    /**
     * The stanza id equals this message's id, which readMessage also uses for the delivery
     * receipt.
     */
    Message toSendMessage() {
        Message msg = new Message();
        msg.setStanzaId(id);
        toSendMessage(msg);
        return msg;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; chat type, HD-load and voice
     * flags are not carried and come back as defaults.
     */
    protected XmppMessage(Parcel in) {
        id = in.readString();
        mDirect = Direct.from(in.readInt());
        mContentType = ContentType.from(in.readInt());
        mSender = in.readString();
        mSenderResource = in.readString();
        mBody = in.readString();
        isRead = in.readInt() == 1;
        mSendStatus = SendStatus.from(in.readInt());
        mTarget = in.readString();
        mMsgTime = in.readLong();
        mUrl = in.readString();
        mLocalUrl = in.readString();
        mFileSize = in.readLong();
        hasHDPhoto = in.readInt() == 1;
        uuid = in.readString();
        mGroupId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * mDirect, mContentType and mSendStatus must be non-null, since their ordinals are written;
     * ContentType goes as an ordinal, which ContentType.from reads back.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(mDirect.ordinal());
        dest.writeInt(mContentType.ordinal());
        dest.writeString(mSender);
        dest.writeString(mSenderResource);
        dest.writeString(mBody);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(mSendStatus.ordinal());
        dest.writeString(mTarget);
        dest.writeLong(mMsgTime);
        dest.writeString(mUrl);
        dest.writeString(mLocalUrl);
        dest.writeLong(mFileSize);
        dest.writeInt(hasHDPhoto ? 1 : 0);
        dest.writeString(uuid);
        dest.writeString(mGroupId);
    }

    public static final Parcelable.Creator<XmppMessage> CREATOR = new Parcelable.Creator<XmppMessage>() {
        @Override
        public XmppMessage createFromParcel(Parcel in) {
            return new XmppMessage(in);
        }

        @Override
        public XmppMessage[] newArray(int size) {
            return new XmppMessage[size];
        }
    };

    /**
     * Field-by-field copy that does not call Object.clone; isHDPhotoLoad and isVoicePlaying are
     * left at their defaults.
     */
    @Override
    public XmppMessage clone() {
        XmppMessage xmsg = new XmppMessage();

        xmsg.id = id;
        xmsg.mDirect = mDirect;
        xmsg.mChatType = mChatType;
        xmsg.mContentType = mContentType;
        xmsg.mSender = mSender;
        xmsg.mSenderResource = mSenderResource;
        xmsg.mBody = mBody;

        xmsg.isRead = isRead;
        xmsg.mSendStatus = mSendStatus;

        xmsg.mTarget = mTarget;

        xmsg.mMsgTime = mMsgTime;

        xmsg.mUrl = mUrl;
        xmsg.mLocalUrl = mLocalUrl;
        xmsg.mFileSize = mFileSize;

        xmsg.hasHDPhoto = hasHDPhoto;
        xmsg.uuid = uuid;
        xmsg.mGroupId = mGroupId;

        xmsg.isVoicePlayed = isVoicePlayed;
        return xmsg;
    }

}
