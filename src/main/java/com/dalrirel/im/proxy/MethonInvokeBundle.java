package com.dalrirel.im.proxy;

import java.lang.reflect.Method;

/**
 * One pending call: the method, the object it runs on and its arguments. Bundles are pooled like
 * Message: take one with obtain, and the handler gives it back with recycle once the call ran.
 */
public class MethonInvokeBundle {
	private static final int MAX_POOL_SIZE = 50;
	private static final Object sPoolSync = new Object();
	private static MethonInvokeBundle sPool;
	private static int sPoolSize;

	public Object proxy;
	public Method method;
	public Object[] args;

	private MethonInvokeBundle next;

	public static MethonInvokeBundle obtain(Object proxy, Method method, Object[] args) {
		MethonInvokeBundle bundle = null;
		synchronized (sPoolSync) {
			if (sPool != null) {
				bundle = sPool;
				sPool = bundle.next;
				bundle.next = null;
				sPoolSize--;
			}
		}
		if (bundle == null) {
			bundle = new MethonInvokeBundle();
		}
		bundle.proxy = proxy;
		bundle.method = method;
		bundle.args = args;
		return bundle;
	}

	public void recycle() {
		// The references are dropped so a pooled bundle keeps no target or arguments alive.
		proxy = null;
		method = null;
		args = null;
		synchronized (sPoolSync) {
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}
}
