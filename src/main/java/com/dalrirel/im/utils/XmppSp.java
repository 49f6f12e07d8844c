package com.dalrirel.im.utils;

import android.content.Context;

import com.dalrirel.base.utils.Sp;

/**
 * The IM module's own preferences file, kept apart from the app's common one.
 */
public class XmppSp extends Sp {
	public static final String SP_XMPP = "sp_xmpp";

	public XmppSp(Context ctx) {
		super(ctx, SP_XMPP);
	}

	public static XmppSp get(Context ctx) {
		return new XmppSp(ctx);
	}
}
