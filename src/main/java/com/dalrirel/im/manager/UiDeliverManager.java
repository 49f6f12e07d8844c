/*
 * Wraps listener objects in one shared dynamic proxy that implements seven listener interfaces and
 * routes every call to a UIThreadProxyHandler. Because the proxy and its target are shared, a
 * caller takes lock(), calls setTarget(listener), invokes the returned proxy, then calls unlock();
 * XmppConnectManager.notifyConnectStatus follows that order.
 */
package com.dalrirel.im.manager;

import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.listeners.XmppConnectionStatusListener;
import com.dalrirel.im.listeners.XmppLoginListener;
import com.dalrirel.im.listeners.XmppMessageInterceptor;
import com.dalrirel.im.listeners.XmppMessageListener;
import com.dalrirel.im.listeners.XmppSimpleConversationListener;
import com.dalrirel.im.proxy.UIThreadProxyHandler;

import java.lang.reflect.Proxy;
import java.util.concurrent.locks.ReentrantLock;

public class UiDeliverManager extends Manager {

	/**
	 * Every interface the proxy implements; only objects of these types can be cast from the
	 * proxy, so a new listener interface must be added here before its calls can go through it.
	 */
	public static final Class[] mInterfaces = { XmppLoginListener.class, XmppConnectionStatusListener.class, XmppMessageListener.class, XmppConversation.XmppMessageStatusListener.class, XmppSimpleConversationListener.class, XmppConversation.OfflineMessageLoadListener.class,
			XmppMessageInterceptor.class };
	private static UiDeliverManager instance = new UiDeliverManager();

	public static final UiDeliverManager getInstance() {
		return instance;
	}

	private ReentrantLock lock = new ReentrantLock();
	private UIThreadProxyHandler mHandler;
	private Object mProxy;

	public UiDeliverManager() {
		mHandler = new UIThreadProxyHandler();
		mProxy = Proxy.newProxyInstance(CombinedUiListener.class.getClassLoader(), mInterfaces, mHandler);
	}

	// 加锁方法，
	public UiDeliverManager lock() {
		lock.lock();
		return this;
	}

	public void postOnMainThread(Runnable run) {
		mHandler.postOnMainThread(run);
	}

	public void unlock() {
		lock.unlock();
	}

	/**
	 * Retargets the shared handler and returns the same proxy every time, so a second setTarget
	 * before the first call is made redirects that call; hold lock() around both steps.
	 */
	public Object setTarget(Object target) {
		mHandler.setTarget(target);
		return mProxy;
	}

	private abstract class CombinedUiListener implements XmppLoginListener, XmppConnectionStatusListener, XmppMessageListener, XmppConversation.XmppMessageStatusListener, XmppSimpleConversationListener, XmppConversation.OfflineMessageLoadListener, XmppMessageInterceptor {
	}
}
