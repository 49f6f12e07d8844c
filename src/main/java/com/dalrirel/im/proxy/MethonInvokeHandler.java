/*
 * Runs a reflective method call packed in the message's bundle on this handler's looper, prints
 * any exception, then recycles the bundle.
 */
package com.dalrirel.im.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MethonInvokeHandler extends Handler {
	public MethonInvokeHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		MethonInvokeBundle bundle = (MethonInvokeBundle) msg.obj;
		try {
			bundle.method.invoke(bundle.proxy, bundle.args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bundle.recycle();
	}
}
