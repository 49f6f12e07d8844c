/*
 * Single callback that receives each XmppMessage delivered to the listener.
 */
package com.dalrirel.im.listeners;

import com.dalrirel.im.bean.XmppMessage;

public interface XmppMessageListener {

	public void onMessageReceive(XmppMessage msg);
}
