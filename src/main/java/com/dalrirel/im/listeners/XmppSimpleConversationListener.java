/*
 * Callbacks for conversation-summary updates: a batch of changed entries as an array, or one
 * deleted entry.
 */
package com.dalrirel.im.listeners;

import com.dalrirel.im.bean.XmppSimpleConversation;

public interface XmppSimpleConversationListener {

	public void onSimpleConversationChange(XmppSimpleConversation[] changes);

	public void onSimpleConversationDelete(XmppSimpleConversation delete);
}
