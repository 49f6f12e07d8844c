/*
 * A per-caller facade over the shared IXmpp proxy that records each listener it registers, so
 * onDestory can unregister them all in one pass when the caller unbinds. Register calls forward to
 * the backend and then add to a local list. Unregister calls only forward and leave the lists
 * unchanged. Send, config change, login, logout and the simple-conversation listener calls are
 * deferred through WorkerThreadManager against Xmpp.getInstance(), while the other calls go
 * straight to proxy on the caller's thread. The getters recreate lists that onDestory has nulled,
 * so a destroyed Client can register again.
 */
package com.dalrirel.im.client;

import com.dalrirel.base.utils.WorkerThreadManager;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.Xmpp;
import com.dalrirel.im.listeners.XmppConnectionStatusListener;
import com.dalrirel.im.listeners.XmppLoginListener;
import com.dalrirel.im.listeners.XmppMessageInterceptor;
import com.dalrirel.im.listeners.XmppMessageListener;
import com.dalrirel.im.listeners.XmppSimpleConversationListener;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Stanza;

public class Client implements IXmpp {

    /**
     * There is one list per listener kind. Each holds what this Client added through the matching
     * regiest method, duplicates included.
     */
    private List<XmppConnectionStatusListener> connectionStatus = new ArrayList<>();
    private List<XmppSimpleConversationListener> conversationList = new ArrayList<>();
    private List<XmppMessageListener> unreadMessage = new ArrayList<>();
    private List<XmppMessageListener> allMessage = new ArrayList<>();
    private List<XmppMessageListener> unhandMessage = new ArrayList<>();
    private List<XmppMessageInterceptor> msgInterceptor = new ArrayList<>();

    /**
     * This is the backend that receives the forwarded calls. ClientRequest passes
     * Xmpp.getProxyInstance() here.
     */
    private IXmpp proxy;

    public Client(IXmpp proxy) {
        this.proxy = proxy;
    }

    /**
     * Lazily replaces a list that onDestory set to null, so registering after destruction still
     * has a list to add to.
     */
    public List<XmppConnectionStatusListener> getConnectionStatus() {
        if (connectionStatus == null) {
            connectionStatus = new ArrayList<>();
        }
        return connectionStatus;
    }

    public List<XmppSimpleConversationListener> getConversationList() {
        if (conversationList == null) {
            conversationList = new ArrayList<>();
        }
        return conversationList;
    }

    public List<XmppMessageListener> getUnreadMessage() {
        if (unreadMessage == null) {
            unreadMessage = new ArrayList<>();
        }
        return unreadMessage;
    }

    public List<XmppMessageListener> getAllMessage() {
        if (allMessage == null) {
            allMessage = new ArrayList<>();
        }
        return allMessage;
    }

    public List<XmppMessageListener> getUnhandMessage() {
        if (unhandMessage == null) {
            unhandMessage = new ArrayList<>();
        }
        return unhandMessage;
    }

    public List<XmppMessageInterceptor> getMsgInterceptor() {
        if (msgInterceptor == null) {
            msgInterceptor = new ArrayList<>();
        }
        return msgInterceptor;
    }

    /**
     * Tears down one listener kind at a time. Looping while unregistering is safe because the
     * unregister methods never modify the local lists. A listener registered twice is unregistered
     * twice. For simple-conversation listeners, removal is posted through WorkerThreadManager
     * rather than done inline.
     */
    public void onDestory() {
        if (connectionStatus != null) {
            for (XmppConnectionStatusListener l : connectionStatus) {
                this.unregiestConnectionStatusListener(l);
            }
            // Clearing and then nulling drops the references to the listeners. The getter builds
            // an empty list on next use.
            connectionStatus.clear();
            connectionStatus = null;
        }

        if (conversationList != null) {
            for (XmppSimpleConversationListener l : conversationList) {
                this.unregiestSimpleConversation(l);
            }
            conversationList.clear();
            conversationList = null;
        }

        if (unreadMessage != null) {
            for (XmppMessageListener l : unreadMessage) {
                this.unregiestUnReadMessageListener(l);
            }
            unreadMessage.clear();
            unreadMessage = null;
        }

        if (allMessage != null) {
            for (XmppMessageListener l : allMessage) {
                this.unregiestMessageListener(l);
            }
            allMessage.clear();
            allMessage = null;
        }
        if (unhandMessage != null) {
            for (XmppMessageListener l : unhandMessage) {
                this.unregiestUnHandleMessageListener(l);
            }
            unhandMessage.clear();
            unhandMessage = null;
        }

        if (msgInterceptor != null) {
            for (XmppMessageInterceptor l : msgInterceptor) {
                this.unregiestMessageInterceptor(l);
            }
            msgInterceptor.clear();
            msgInterceptor = null;
        }
    }

    @Override
    public void sendStanzaPacke(final Stanza pkg) {
        // The send is handed to the network queue and goes to Xmpp.getInstance() rather than to
        // proxy.
        WorkerThreadManager.getInstance().postOnNetWork(new Runnable() {
            @Override
            public void run() {
                Xmpp.getInstance().sendStanzaPacke(pkg);
            }
        });
    }

    @Override
    public void onConfinChange() {
        WorkerThreadManager.getInstance().postOnNetWork(new Runnable() {
            @Override
            public void run() {
                Xmpp.getInstance().onConfinChange();
            }
        });
    }

    @Override
    public void login(final String u, final String p, final XmppLoginListener l) {
        WorkerThreadManager.getInstance().postOnNetWork(new Runnable() {
            @Override
            public void run() {
                Xmpp.getInstance().login(u, p, l);
            }
        });
    }

    @Override
    public void clearTargetUserConversationMessage(String jid, boolean isGroup) {
        // This call and the other direct proxy calls are made on the caller's thread, unlike send,
        // login and logout.
        proxy.clearTargetUserConversationMessage(jid, isGroup);
    }

    @Override
    public void logout() {
        WorkerThreadManager.getInstance().postOnNetWork(new Runnable() {
            @Override
            public void run() {
                Xmpp.getInstance().logout();
            }
        });
    }

    @Override
    public void deleteXmppSimpleConversation(String jid) {
        proxy.deleteXmppSimpleConversation(jid);
    }

    @Override
    public void regiestMessageInterceptor(XmppMessageInterceptor l) {
        // Registers with the proxy first, then records the listener so onDestory can undo it.
        proxy.regiestMessageInterceptor(l);
        getMsgInterceptor().add(l);
    }

    @Override
    public void unregiestMessageInterceptor(XmppMessageInterceptor l) {
        // msgInterceptor is left untouched, so the entry stays in the list until onDestory clears
        // it.
        proxy.unregiestMessageInterceptor(l);
    }

    @Override
    public void regiestConnectionStatusListener(XmppConnectionStatusListener l) {
        proxy.regiestConnectionStatusListener(l);
        getConnectionStatus().add(l);
    }

    @Override
    public void unregiestConnectionStatusListener(XmppConnectionStatusListener l) {
        proxy.unregiestConnectionStatusListener(l);
    }

    @Override
    public XmppConversation createSingleTalkConversation(String user) {
        return proxy.createSingleTalkConversation(user);
    }

    @Override
    public XmppConversation createMUCConversation(String user) {
        return proxy.createMUCConversation(user);
    }

    @Override
    public boolean canAutoLogin() {
        // This check has a side effect: when the answer is true, it calls autoLogin through the
        // proxy before returning.
        boolean result = proxy.canAutoLogin();
        if (result) {
            this.autoLogin();
        }
        return result;
    }

    @Override
    public void autoLogin() {
        proxy.autoLogin();
    }

    @Override
    public void regiestSimpleConversation(final XmppSimpleConversationListener l) {
        // Unlike the other registrations, this one is posted to the worker queue and targets
        // Xmpp.getInstance(). The local list is updated immediately, without waiting for the
        // posted task.
        WorkerThreadManager.getInstance().postOnWorker(new Runnable() {
            @Override
            public void run() {
                Xmpp.getInstance().regiestSimpleConversation(l);
            }
        });
        getConversationList().add(l);
    }

    @Override
    public void unregiestSimpleConversation(final XmppSimpleConversationListener l) {
        // Unregisters on Xmpp.getInstance(), the same object regiestSimpleConversation registers
        // with, posted to the same worker thread so it runs after a pending registration.
        WorkerThreadManager.getInstance().postOnWorker(new Runnable() {
            @Override
            public void run() {
                Xmpp.getInstance().unregiestSimpleConversation(l);
            }
        });
    }

    @Override
    public void regiestUnReadMessageListener(XmppMessageListener l) {
        proxy.regiestUnReadMessageListener(l);
        getUnreadMessage().add(l);
    }

    @Override
    public void unregiestUnReadMessageListener(XmppMessageListener l) {
        // Removes the listener from the proxy only. It stays in unreadMessage, and onDestory will
        // unregister it again.
        proxy.unregiestUnReadMessageListener(l);
    }

    @Override
    public void regiestMessageListener(XmppMessageListener l) {
        proxy.regiestMessageListener(l);
        getAllMessage().add(l);
    }

    @Override
    public void unregiestMessageListener(XmppMessageListener l) {
        proxy.unregiestMessageListener(l);
    }

    @Override
    public void regiestUnHandleMessageListener(XmppMessageListener l) {
        proxy.regiestUnHandleMessageListener(l);
        getUnhandMessage().add(l);
    }

    @Override
    public void unregiestUnHandleMessageListener(XmppMessageListener l) {
        proxy.unregiestUnHandleMessageListener(l);
    }
}
