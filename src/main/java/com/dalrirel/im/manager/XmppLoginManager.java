/*
 * Logs the single XMPP account in over the shared connection and reports progress to listeners.
 * login checks the credentials with XmppAccount and stores them, then makes sure the connection is
 * up. If the connection is already authenticated, it reports success at once. Otherwise it reports
 * logining, initialises the XMPP database, authenticates, and reports success or failure. Every
 * report goes through notifyCallback, which briefly adds the caller's listener and calls each
 * listener through UiDeliverManager.
 */
package com.dalrirel.im.manager;

import com.dalrirel.base.bean.JID;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.Xmpp;
import com.dalrirel.im.XmppAccount;
import com.dalrirel.im.listeners.XmppLoginListener;
import com.dalrirel.im.utils.XmppSp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class XmppLoginManager extends Manager {
	public static final int ACTION_SUCCESS = 0;
	public static final int ACTION_FAILURE = 1;
	public static final int ACTION_LOGINING = 2;
	private static final String TAG = "XmppLoginManager";

	private XmppSp sp = XmppSp.get(BaseApplication.getInstance());
	private List<XmppLoginListener> mListeners = new CopyOnWriteArrayList<XmppLoginListener>();
	/**
	 * Starts as the current user's id at the configured IM server, built when the singleton is
	 * created, and is replaced by the server-reported user after a fresh login.
	 */
	private JID mLoginUser = new JID(User.getInstance().id + "@" + Config.IM_SERVER_NAME);
	private XmppConnectManager cm = XmppConnectManager.getInstance();

	private static XmppLoginManager instance = new XmppLoginManager();

	public static final XmppLoginManager getInstance() {
		return instance;
	}

	/**
	 * 连接成功后判断是否已登陆：已登陆直接回调成功，否则登陆xmpp并回调结果
	 */
	public void login(String u, String p, XmppLoginListener l) {
		ELog.d(TAG, "login  ---------  " + u);
		// Illegal credentials return silently, so no listener, including l, is called.
		boolean isLegalAccount = XmppAccount.isLegalAccount(u, p);
		if (isLegalAccount) {
			ELog.d(TAG, "login", u);
			XmppAccount.getInstance().set(new XmppAccount(u, p, true));
		} else {
			return;
		}
		// When no connection is available, the method ends without any callback.
		boolean isConnect = cm.connectIfNeed();
		if (isConnect) {
			XMPPTCPConnection conn = cm.getConnection();
			ELog.d(TAG, "login 自动登入前判断是否已经登入", conn.isAuthenticated());
			// An authenticated connection is reported as success without logging in again.
			if (conn.isAuthenticated()) {
				notifyCallback(XmppLoginManager.ACTION_SUCCESS, l, null);
			} else {
				notifyCallback(XmppLoginManager.ACTION_LOGINING, l, null);
				// 初始化xmpp数据库
				Xmpp.getInstance().initDB();
				try {
					conn.login(u, p);
					ELog.d(TAG, "login  success ", conn.isAuthenticated());
					mLoginUser = new JID(conn.getUser());
				} catch (Exception e) {
					ELog.printException(e);
					notifyCallback(XmppLoginManager.ACTION_FAILURE, l, e);
					return;
				}
				// conn.login can return without throwing yet leave the connection unauthenticated,
				// and that case is reported as a failure with a generic exception.
				boolean isLoginSuccess = conn.isAuthenticated();
				if (isLoginSuccess) {
					notifyCallback(XmppLoginManager.ACTION_SUCCESS, l, null);
				} else {
					notifyCallback(XmppLoginManager.ACTION_FAILURE, l, new RuntimeException("unkonw"));
				}
			}
		}
	}

	public boolean isLogin() {
		return cm.getConnection().isAuthenticated();
	}

	public JID getLoginUser() {
		return mLoginUser;
	}

	public void regiestXmppLoginListener(XmppLoginListener l) {
		mListeners.add(l);
	}

	public void unregiestLoginListener(XmppLoginListener l) {
		mListeners.remove(l);
	}

	/**
	 * The given listener is added only for this dispatch and removed afterwards. A null listener
	 * means only the registered ones are called, and an action other than the three constants
	 * calls nobody.
	 */
	private void notifyCallback(int action, final XmppLoginListener listener, Exception e) {
		if (listener != null) {
			regiestXmppLoginListener(listener);
		}
		UiDeliverManager udm = UiDeliverManager.getInstance();
		udm.lock();
		for (XmppLoginListener l : mListeners) {
			XmppLoginListener l1 = (XmppLoginListener) udm.setTarget(l);
			switch (action) {
			case ACTION_FAILURE:
				l1.onLoginFailure(e);
				break;
			case ACTION_LOGINING:
				l1.onLogining();
				break;
			case ACTION_SUCCESS:
				l1.onLoginSuccess();
				break;
			default:
				break;
			}
		}
		udm.unlock();
		if (listener != null) {
			unregiestLoginListener(listener);
		}
	}

}
