/*
 * Contract for the chat client: login and logout, sending stanzas, creating one-to-one and group
 * conversations, clearing or deleting stored conversations, and paired register and unregister
 * calls for interceptors and listeners. Xmpp implements it, and Xmpp.getProxyInstance hands it out
 * wrapped in a dynamic proxy.
 */
package com.dalrirel.im;

import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.listeners.XmppConnectionStatusListener;
import com.dalrirel.im.listeners.XmppLoginListener;
import com.dalrirel.im.listeners.XmppMessageInterceptor;
import com.dalrirel.im.listeners.XmppMessageListener;
import com.dalrirel.im.listeners.XmppSimpleConversationListener;

import org.jivesoftware.smack.packet.Stanza;

public interface IXmpp {

    public void sendStanzaPacke(Stanza packet);

    /**
     * In Xmpp this rebuilds the stored account from the current user and then tells the connection
     * manager that the configuration changed.
     */
    public void onConfinChange();

    public void login(String username, String password, XmppLoginListener loginHandler);

    public void clearTargetUserConversationMessage(String jid, boolean isGroup);

    public void logout();

    public void regiestMessageInterceptor(XmppMessageInterceptor mi);

    public void unregiestMessageInterceptor(XmppMessageInterceptor mi);

    public void deleteXmppSimpleConversation(String jid);

    public void regiestConnectionStatusListener(XmppConnectionStatusListener listener);

    public void unregiestConnectionStatusListener(XmppConnectionStatusListener listener);

    public XmppConversation createSingleTalkConversation(String user);

    public XmppConversation createMUCConversation(String jid);

    public boolean canAutoLogin();

    /**
     * Logs in with the saved credentials and no listener; check canAutoLogin first, because it
     * reports only whether an account is stored.
     */
    public void autoLogin();

    public void regiestSimpleConversation(XmppSimpleConversationListener listener);

    public void unregiestSimpleConversation(XmppSimpleConversationListener listener);

    public void regiestUnReadMessageListener(XmppMessageListener listener);

    public void unregiestUnReadMessageListener(XmppMessageListener listener);

    public void regiestMessageListener(XmppMessageListener listener);

    public void unregiestMessageListener(XmppMessageListener listener);

    public void regiestUnHandleMessageListener(XmppMessageListener listener);

    public void unregiestUnHandleMessageListener(XmppMessageListener listener);
}
