/*
 * Parcelable conversation summary. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order: ico, phone, name, then the nested XmppSimpleConversation. The two
 * lastMsg fields are not parcelled, so they come back null after a round trip.
 */
package com.dalrirel.xqd.ui.echat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrirel.im.bean.XmppSimpleConversation;

public class SimpleConversation implements Parcelable {

    public String ico;
    public String phone;
    public String name;

    public XmppSimpleConversation xsc;

    public String lastMsgUserJid;
    public String lastMsgUsergName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ico);
        dest.writeString(this.phone);
        dest.writeString(this.name);
        dest.writeParcelable(this.xsc, 0);
    }

    public SimpleConversation() {
    }

    protected SimpleConversation(Parcel in) {
        this.ico = in.readString();
        this.phone = in.readString();
        this.name = in.readString();
        // The nested object is rebuilt with XmppSimpleConversation's class loader so that its
        // CREATOR can be found.
        this.xsc = in.readParcelable(XmppSimpleConversation.class.getClassLoader());
    }

    public static final Parcelable.Creator<SimpleConversation> CREATOR = new Parcelable.Creator<SimpleConversation>() {
        @Override
        public SimpleConversation createFromParcel(Parcel source) {
            return new SimpleConversation(source);
        }

        @Override
        public SimpleConversation[] newArray(int size) {
            return new SimpleConversation[size];
        }
    };
}
