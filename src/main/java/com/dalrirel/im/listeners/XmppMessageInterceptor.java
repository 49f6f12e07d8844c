/*
 * Hook given a Message with its OutBundle; handleMessage returns a boolean and
 * handleIntercepterMessage returns nothing.
 */
package com.dalrirel.im.listeners;

import com.dalrirel.im.bean.OutBundle;

import org.jivesoftware.smack.packet.Message;

public interface XmppMessageInterceptor {

	public boolean handleMessage(Message packet, OutBundle bundle);

	public void handleIntercepterMessage(Message message, OutBundle bundle);
}
