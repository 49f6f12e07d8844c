/*
 * An IQ get stanza with child element loginClient in that namespace, sent from the current user's
 * JID.
 */
package com.dalrirel.xqd.base.core;

import com.dalrirel.base.core.User;

import org.jivesoftware.smack.packet.SimpleIQ;

class LoginReply extends SimpleIQ {

	public LoginReply() {
		super("loginClient", "android:NONE");
		setType(Type.get);
		setFrom(User.getInstance().getJid());
	}

}
