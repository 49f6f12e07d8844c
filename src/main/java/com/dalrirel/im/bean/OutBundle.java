package com.dalrirel.im.bean;

import java.util.LinkedList;

/**
 * Reusable holder kept in a static pool. Messages arrive on several listener threads, so the pool is
 * used under the class lock.
 */
public class OutBundle {
	private static LinkedList<OutBundle> mOuts = new LinkedList<OutBundle>();
	private Object mOut;

	public OutBundle set(Object out) {
		mOut = out;
		return this;
	}

	public Object get() {
		return mOut;
	}

	public static synchronized OutBundle obtian() {
		return mOuts.isEmpty() ? new OutBundle() : mOuts.remove(0);
	}

	/**
	 * The held object is not cleared here; it stays referenced until the next set.
	 */
	public void recycle() {
		synchronized (OutBundle.class) {
			mOuts.add(this);
		}
	}
}
