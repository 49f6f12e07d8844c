/*
 * Static string helpers for XMPP addresses of the form name@domain/resource: blank checks, lenient
 * integer parsing, creating group-chat room addresses, and splitting or comparing addresses.
 */
package com.dalrirel.im.utils;

import com.dalrirel.base.config.Config;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

public class XmppUtils {
	public static final boolean isNullorEmpty(String str) {
		return str == null || "".equals(str.trim());
	}

	/**
	 * Any parse failure, including null, returns 0, so callers can't tell bad input from a real
	 * zero.
	 */
	public static final int toInteger(String txt) {
		try {
			return Integer.valueOf(txt);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Keeps only the ASCII letters and digits of a fresh stanza id, so "ab-12" becomes "ab12",
	 * then appends the conference subdomain of the configured server.
	 */
	public static final String generateMultiUserRoomId() {
		String roomId = StanzaIdUtil.newStanzaId();
		int len = roomId.length();
		StringBuilder sb = new StringBuilder(roomId.length());
		char ch;
		for (int i = 0; i < len; i++) {
			ch = roomId.charAt(i);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
					|| (ch >= '0' && ch <= '9')) {
				sb.append(ch);
			}
		}
		return sb.toString() + "@conference." + Config.IM_SERVER_NAME;
	}

	public static final String getJidName(String jid) {
		return jid.split("@")[0];
	}

	/**
	 * Addresses of equal length must match exactly; otherwise only the text before '@' is
	 * compared, so "bob@host" and "bob@host/phone" count as equal.
	 */
	public static final boolean equals(String jid1, String jid2) {
		if (jid1 == null || jid2 == null) {
			return false;
		}
		if (jid1.length() == jid2.length()) {
			return jid1.equals(jid2);
		}
		String name1 = jid1.split("@")[0];
		String name2 = jid2.split("@")[0];
		return name1.equals(name2);
	}
	
	public static final String getJidResources(String jid){
		if(!jid.contains("/")){
			return "";
		}
		String[] ss = jid.split("/");
		return ss[1];
	}
	
	public static final String getJidNoRoesources(String jid){
		if(!jid.contains("/")){
			return jid;
		}
		String[] ss = jid.split("/");
		return ss[0];
	}
}
