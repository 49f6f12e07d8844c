/*
 * Dynamic-proxy handler that turns every call into a message for the main thread, where it is
 * invoked on the target; the caller gets null back at once.
 */
package com.dalrirel.im.proxy;

import android.os.Looper;
import android.os.Message;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class UIThreadProxyHandler implements InvocationHandler {
	private MethonInvokeHandler UI = new MethonInvokeHandler(
			Looper.getMainLooper());
	private Object mTarget;

	public void postOnMainThread(Runnable runnable) {
		UI.post(runnable);
	}

	public void setTarget(Object mTarget) {
		this.mTarget = mTarget;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// The target is read at call time, so setTarget must be called before the proxy is used.
		Message msg = Message.obtain(UI, 0,
				MethonInvokeBundle.obtain(mTarget, method, args));
		msg.sendToTarget();
		return null;
	}
}
