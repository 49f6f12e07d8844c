/*
 * Plain data holder for an invitation: inviter JID, name, reason and kind.
 */
package com.dalrirel.im.bean;

public class XmppInvite {

    static enum Type {
        friend, group
    }

    public String mInviterJid;
    public String mInviterName;
    public String mReason;
    public Type mType;

}
