/*
 * Dynamic-proxy handler for the target given at construction. Void calls are queued as messages on
 * the shared worker looper and run there in order. Calls with a result run on the caller's thread.
 */
package com.dalrirel.im.proxy;

import android.os.Message;

import com.dalrirel.base.utils.WorkerThreadManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class WorkerThreadProxyHandler implements InvocationHandler {
	private MethonInvokeHandler mWorker;
	private Object mTarget;

	public WorkerThreadProxyHandler(Object proxy) {
		this.mTarget = proxy;
		this.mWorker = new MethonInvokeHandler(WorkerThreadManager
				.getInstance().getWorkLooper());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		Object ret = null;
		// The check compares the return type's name with the primitive void, so a method declared
		// to return java.lang.Void counts as having a result.
		String name = method.getReturnType().getName();
		// methods with a result run synchronously, void methods are posted to the worker thread
		if (!"void".equals(name)) {
			// Exceptions thrown by the target reach the caller wrapped in
			// InvocationTargetException.
			ret = method.invoke(mTarget, args);
		} else {
			Message.obtain(mWorker, 0,
					MethonInvokeBundle.obtain(mTarget, method, args))
					.sendToTarget();
		}
			
		return ret;
	}

}
