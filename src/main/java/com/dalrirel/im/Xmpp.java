/*
 * Singleton facade implementing IXmpp that wires the chat stack together. Loading the class builds
 * the instance, and its constructor initialises the message and conversation-list databases, the
 * list manager and the connection manager. Most interface methods then forward to one manager or
 * to the stored XmppAccount. getProxyInstance wraps the same instance in a dynamic proxy built on
 * WorkerThreadProxyHandler. initDB re-initialises the stores after the signed-in user changes, as
 * logout does.
 */
package com.dalrirel.im;

import android.app.Application;

import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.core.User;
import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.db.XmppMessageDB;
import com.dalrirel.im.db.XmppMessageListDB;
import com.dalrirel.im.listeners.XmppConnectionStatusListener;
import com.dalrirel.im.listeners.XmppLoginListener;
import com.dalrirel.im.listeners.XmppMessageInterceptor;
import com.dalrirel.im.listeners.XmppMessageListener;
import com.dalrirel.im.listeners.XmppSimpleConversationListener;
import com.dalrirel.im.manager.XmppConnectManager;
import com.dalrirel.im.manager.XmppConversationManager;
import com.dalrirel.im.manager.XmppLoginManager;
import com.dalrirel.im.manager.XmppMessageListManager;
import com.dalrirel.im.manager.XmppMessageManager;
import com.dalrirel.im.proxy.WorkerThreadProxyHandler;

import java.lang.reflect.Proxy;

import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class Xmpp implements IXmpp {

    private static Xmpp instance = new Xmpp();

    Application application = BaseApplication.getInstance();

    public static final Xmpp getInstance() {
        return instance;
    }

    private static IXmpp proxy;

    public static final IXmpp getProxyInstance() {
        // Created on first call and reused after that; only IXmpp methods are reachable through
        // it, so isInit and initDB must be called on the instance itself.
        if (proxy == null) {
            WorkerThreadProxyHandler handler = new WorkerThreadProxyHandler(instance);
            proxy = (IXmpp) Proxy.newProxyInstance(Xmpp.class.getClassLoader(), new Class<?>[] {IXmpp.class}, handler);
        }
        return proxy;
    }

    private Xmpp() {
        Application app = BaseApplication.getInstance();
        XmppMessageDB.getInstance().init(app);
        XmppMessageListDB.getInstance().init(app);
        XmppMessageListManager.getInstance().init();
        XmppConnectManager.getInstance().create();
        isInit = true;
    }

    /**
     * This initialiser is declared after the constructor but runs before the constructor body, so
     * the true set there is the value that remains.
     */
    boolean isInit = false;

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void sendStanzaPacke(Stanza pkg) {
        XMPPTCPConnection conn = XmppConnectManager.getInstance().getConnection();
        // With no connection the stanza is dropped silently; send failures are printed and
        // swallowed, so callers get no signal either way.
        if (conn != null) {
            try {
                conn.sendStanza(pkg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfinChange() {
        // The current user's id becomes the username and IMTic the password; set saves the account
        // before the connection manager is told.
        XmppAccount.getInstance().set(new XmppAccount(String.valueOf(User.getInstance().id), User.getInstance().IMTic, true));
        XmppConnectManager.getInstance().onConfigChange();
    }

    @Override
    public void login(String username, String password, XmppLoginListener listener) {
        XmppLoginManager.getInstance().login(username, password, listener);
    }

    @Override
    public void clearTargetUserConversationMessage(String jid, boolean isGroup) {
        // Goes straight to the message database; the conversation list is not updated here.
        XmppMessageDB.getInstance().clearTargetUserMsg(jid, isGroup);
    }

    @Override
    public void logout() {
        // The saved account is cleared first, so canAutoLogin returns false afterwards; then the
        // connection is dropped and the stores are checked again against the current user id.
        XmppAccount.getInstance().clearAccount();
        XmppConnectManager.getInstance().getConnection().disconnect();
        initDB();
    }

    @Override
    public void regiestMessageInterceptor(XmppMessageInterceptor mi) {
        MessageDistribute.getInstance().regiestMessageInterceptor(mi);
    }

    @Override
    public void unregiestMessageInterceptor(XmppMessageInterceptor mi) {
        MessageDistribute.getInstance().unregiestMessageInterceptor(mi);
    }

    @Override
    public void deleteXmppSimpleConversation(String jid) {
        XmppMessageListManager.getInstance().deleteConversationByJid(jid);
    }

    @Override
    public void regiestConnectionStatusListener(XmppConnectionStatusListener listener) {
        XmppConnectManager.getInstance().regiestConnectionStatusListener(listener);
    }

    @Override
    public void unregiestConnectionStatusListener(XmppConnectionStatusListener listener) {
        XmppConnectManager.getInstance().unregiestConnectionStatusListener(listener);
    }

    @Override
    public XmppConversation createSingleTalkConversation(String user) {
        return XmppConversationManager.getInstance().createSingleTalkConversation(user);
    }

    @Override
    public XmppConversation createMUCConversation(String user) {
        return XmppConversationManager.getInstance().createMUCConversation(user);
    }

    @Override
    public boolean canAutoLogin() {
        // Only the stored hasAccount flag is checked; the credentials themselves are not
        // validated.
        XmppAccount ia = XmppAccount.getInstance();
        return ia.hasAccount;
    }

    @Override
    public void autoLogin() {
        XmppAccount ia = XmppAccount.getInstance();
        // Passes the in-memory plain credentials with no listener; this is meaningful only when
        // canAutoLogin is true.
        login(ia.username, ia.password, null);
    }

    @Override
    public void regiestSimpleConversation(XmppSimpleConversationListener listener) {
        XmppMessageListManager.getInstance().regiestSimpleConversationListener(listener);
    }

    @Override
    public void unregiestSimpleConversation(XmppSimpleConversationListener listener) {
        XmppMessageListManager.getInstance().unregiestSimpleConversationListener(listener);
    }

    @Override
    public void regiestUnReadMessageListener(XmppMessageListener listener) {
        XmppMessageManager.getInstance().regiestMessageUnReadMessageListener(listener);
    }

    @Override
    public void unregiestUnReadMessageListener(XmppMessageListener listener) {
        XmppMessageManager.getInstance().unregiestMessageUnReadMessageListener(listener);
    }

    @Override
    public void regiestMessageListener(XmppMessageListener listener) {
        XmppMessageManager.getInstance().regiestMessageListener(listener);
    }

    @Override
    public void unregiestMessageListener(XmppMessageListener listener) {
        XmppMessageManager.getInstance().unregiestMessageListener(listener);
    }

    @Override
    public void regiestUnHandleMessageListener(XmppMessageListener listener) {
        XmppMessageManager.getInstance().regiestUnHandleMessageListener(listener);
    }

    @Override
    public void unregiestUnHandleMessageListener(XmppMessageListener listener) {
        XmppMessageManager.getInstance().unregiestUnHandleMessageListener(listener);
    }

    /**
     * Re-initialises each store only when it was set up for a different user: with initUser 5 and
     * current id 7 it re-inits, and with both at 7 it is skipped. The three checks are
     * independent, so a store already on the right user is left alone.
     */
    public void initDB() {
        int id = User.getInstance().id;
        if (XmppMessageDB.getInstance().initUser != id) {
            XmppMessageDB.getInstance().init(application);
        }
        if (XmppMessageListDB.getInstance().initUser != id) {
            XmppMessageListDB.getInstance().init(application);
        }
        if (XmppMessageListManager.getInstance().initUser != id) {
            XmppMessageListManager.getInstance().init();
        }
    }

}
