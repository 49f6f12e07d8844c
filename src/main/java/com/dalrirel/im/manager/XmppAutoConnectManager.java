/*
 * Drives automatic reconnect and re-login on the network looper: every trigger posts message 1 to
 * AutoConnectHandler, which connects through XmppConnectManager and, when not logged in, logs in
 * with the stored XmppAccount. action() runs a check at once and replaces any pending one;
 * actionDelay() schedules a check after 12 seconds only if none is pending, so triggers never
 * stack. A failed connect or login reschedules itself with actionDelay, while a success schedules
 * nothing more until the connection listener reports a close or a failed reconnection.
 */
package com.dalrirel.im.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.utils.WorkerThreadManager;
import com.dalrirel.im.XmppAccount;
import com.dalrirel.im.utils.XmppSp;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class XmppAutoConnectManager extends Manager {

	private static XmppAutoConnectManager instance = new XmppAutoConnectManager();

	public static XmppAutoConnectManager getInstance() {
		return instance;
	}

	private XmppAutoConnectManager() {
	}

	/**
	 * Delay in milliseconds for actionDelay: 12 * 1000 = 12000 ms.
	 */
	private int FIX_DELAY_TIME = 12 * 1000;
	private XmppConnectManager cm = XmppConnectManager.getInstance();
	private XmppLoginManager lm = XmppLoginManager.getInstance();
	private AutoConnectHandler handler = new AutoConnectHandler(WorkerThreadManager.getInstance().getNetWorkLooper());
	private XmppSp sp = XmppSp.get(BaseApplication.getInstance());
	/**
	 * Set by connected() and cleared when used, so only the first close after a successful connect
	 * retries immediately; later closes wait the full delay.
	 */
	private boolean isConnectOnce;

	@Override
	public void onConnectCreate(XMPPTCPConnection conn) {
		Log.i("xmpp", "onConnectCreate ");
		conn.addConnectionListener(mConnectStatus);
		// Each new connection gets its first attempt 12 seconds later unless action() is called
		// sooner.
		actionDelay();
	}

	@Override
	public void onConnectDestory(XMPPTCPConnection old) {
		Log.i("xmpp", "onConnectDestory ");
		old.removeConnectionListener(mConnectStatus);
	}

	private ConnectionListener mConnectStatus = new ConnectionListener() {

		@Override
		public void connected(XMPPConnection connection) {
			isConnectOnce = true;
		}

		@Override
		public void authenticated(XMPPConnection connection, boolean resumed) {
		}

		@Override
		public void connectionClosed() {
			tryReconnect();
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			tryReconnect();
		}

		private void tryReconnect() {
			// 连接过则立即重连，否则延迟重连
			if (isConnectOnce) {
				isConnectOnce = false;
				action();
			} else {
				actionDelay();
			}
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
			action();
		}
	};

	// 不停的重连
	public void action() {
		if (handler.hasMessages(1)) {
			handler.removeMessages(1);
		}
		handler.sendEmptyMessage(1);
	}

	public void actionDelay() {
		// While handleMessage runs, its own message has already left the queue, so a retry
		// requested from perfomAction is scheduled rather than skipped.
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1, FIX_DELAY_TIME);
		}
	}

	private class AutoConnectHandler extends Handler {

		AutoConnectHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			perfomAction();
		}
	}

	private void perfomAction() {
		/*
		 * 条件1. 本地是否存在离线的用户名密码 2.是否已经登陆，如果是则不需要重连 3.网络是否可用
		 */
		boolean isConnectSuccess = cm.connectIfNeed();
		Log.i("xmpp", "自动重连   isConnectSuccess : " + isConnectSuccess);
		if (isConnectSuccess) {
			if (!lm.isLogin()) {
				XmppAccount account = null;
				boolean hasOfflineAccount = XmppAccount.getInstance().hasAccount;

				Log.i("xmpp", "自动登入  hasAccout: " + hasOfflineAccount + "     ");
				if (hasOfflineAccount) {
					account = XmppAccount.getInstance();

					if (account != null) {
						Log.i("xmpp", "开始 - 自动登入  " + account.username);
						lm.login(account.username, account.password, null);
						if (!lm.isLogin()) {
							actionDelay();// 未登入成功，延迟重试
						}
					}
				}
			}
		} else {
			actionDelay();// 这里之所以不用handler.sendEmptyMessageDelayed
							// 是因为要判断是否开启过,这样在这里更加灵活;
		}
	}
}
