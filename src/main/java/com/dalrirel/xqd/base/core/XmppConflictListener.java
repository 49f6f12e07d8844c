/*
 * Reacts to XMPP connection status events. After authentication it sends a LoginReply IQ to report
 * the user as online, and on a session conflict it only logs an error. Every other event is
 * ignored.
 */
package com.dalrirel.xqd.base.core;

import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.im.listeners.XmppConnectionStatusListener;

public class XmppConflictListener implements XmppConnectionStatusListener {
	private static final String TAG = "XmppConflictListener";
	
	@Override
	public void onConnected() {
		
	}

	@Override
	public void onAuthenticated() {
		// 认证通过后上报用户上线
		XmppHelper.getInstance().sendPack(new LoginReply());
	}

	@Override
	public void onConflict() {
		ELog.e(TAG, "onConflict:  被踢下线");
	}

	@Override
	public void onConnectClose() {

	}

	@Override
	public void onConnectCloseOnError(Exception e) {

	}

	@Override
	public void onConnectFailure(Exception e) {

	}

	@Override
	public void onConnectSuccess() {

	}

}
