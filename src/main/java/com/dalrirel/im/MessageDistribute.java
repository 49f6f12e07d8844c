/*
 * Routes incoming XMPP chat messages, and local send, update and delete events, to the message
 * manager and the conversation-list manager. processPacket drops anything that is not a chat or
 * group-chat Message with a non-blank body. It offers the rest to the registered interceptors, and
 * only if none of them claims it does it convert it to an XmppMessage for processXmppMessage. The
 * send, update and delete entry points clone the message and do their work on the shared worker
 * thread, so the caller's object can change afterwards without affecting what is processed.
 */
package com.dalrirel.im;

import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.WorkerThreadManager;
import com.dalrirel.im.bean.OutBundle;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.listeners.XmppMessageInterceptor;
import com.dalrirel.im.manager.UiDeliverManager;
import com.dalrirel.im.manager.XmppMessageListManager;
import com.dalrirel.im.manager.XmppMessageManager;
import com.dalrirel.im.utils.XmppUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class MessageDistribute implements StanzaListener {

    private static final String TAG = "MessageDistribute";

    public static MessageDistribute instance = new MessageDistribute();
    private OutBundle mOutBundle = new OutBundle();

    public static MessageDistribute getInstance() {
        return instance;
    }

    /**
     * Copy-on-write, so interceptors can be added or removed while processPacket iterates; each
     * loop walks a snapshot.
     */
    private List<XmppMessageInterceptor> mMsgInterceptors = new CopyOnWriteArrayList<XmppMessageInterceptor>();

    private MessageDistribute() {
    }

    public void regiestMessageInterceptor(XmppMessageInterceptor mi) {
        mMsgInterceptors.add(mi);
    }

    public void unregiestMessageInterceptor(XmppMessageInterceptor mi) {
        mMsgInterceptors.remove(mi);
    }

    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        ELog.d(TAG, "processPacket   " + packet.toString());
        if (!(packet instanceof Message)) {
            return;
        }
        XmppMessage xmsg;
        Message msg = (Message) packet;
        String body = msg.getBody();
        if (XmppUtils.isNullorEmpty(body)) {
            return;
        }
        if (msg.getType() == Message.Type.chat || msg.getType() == Message.Type.groupchat) {
            // group chat messages sent by the current user are ignored
            if (msg.getType() == Message.Type.groupchat && msg.getFrom().startsWith(String.valueOf(User.getInstance().id))) {
                return;
            }
            if (!mMsgInterceptors.isEmpty()) {
                boolean hasInterceptorMsg = false;
                // Every interceptor is consulted even after one claims the message, each with its
                // own OutBundle; a claim by any of them stops normal processing.
                for (XmppMessageInterceptor mi : mMsgInterceptors) {
                    OutBundle out = OutBundle.obtian();
                    if (mi.handleMessage(msg, out)) {
                        hasInterceptorMsg = true;
                        // While UiDeliverManager is locked, its setTarget result stands in for the
                        // interceptor and receives handleIntercepterMessage; unlock closes that
                        // bracket.
                        UiDeliverManager udm = UiDeliverManager.getInstance().lock();
                        XmppMessageInterceptor uiInterceptor = (XmppMessageInterceptor) udm.setTarget(mi);
                        uiInterceptor.handleIntercepterMessage(msg, out);
                        udm.unlock();
                    } else {
                        // Declined bundles are recycled at once; claimed bundles are not recycled
                        // here.
                        out.recycle();
                    }
                }
                if (hasInterceptorMsg) {
                    return;
                }
            }
            xmsg = XmppMessage.fromReceiveMessage(msg);
            ELog.i("msg", "接收到新消息  " , xmsg.mBody, xmsg.mUrl);
            processXmppMessage(xmsg);
        }
    }

    public void processXmppMessage(XmppMessage xmsg) {
        // The message manager runs first because its hold result tells the list manager how to
        // treat the message.
        boolean hold = XmppMessageManager.getInstance().handleMessage(xmsg);
        XmppMessageListManager.getInstance().handleMessage(xmsg, hold);
    }

    public void processSendMessage(XmppMessage xmsg, final XmppMessage.SendStatus status) {
        // Only the clone gets the new status, so the caller's message is left unchanged.
        final XmppMessage copy = xmsg.clone();
        copy.mSendStatus = status;
        WorkerThreadManager.getInstance().postOnWorker(new Runnable() {

            @Override
            public void run() {
                try {
                    processXmppMessage(copy);
                } catch (Exception e) {
                    ELog.printException(e);
                }
            }
        });
    }

    public void processUpdateMessage(XmppMessage xmsg, final XmppMessage.SendStatus status) {
        final XmppMessage copy = xmsg.clone();
        copy.mSendStatus = status;
        WorkerThreadManager.getInstance().postOnWorker(new Runnable() {

            @Override
            public void run() {
                try {
                    // 1: update
                    XmppMessageManager.getInstance().handUpdate(copy, 1);
                } catch (Exception e) {
                    ELog.printException(e);
                }
            }
        });
    }

    public void processDeleteMessage(XmppMessage xmsg, final boolean isGroup) {
        // No status is set on deletion; after the delete, the list manager is told that the
        // conversation with copy.mTarget changed.
        final XmppMessage copy = xmsg.clone();
        WorkerThreadManager.getInstance().postOnWorker(new Runnable() {

            @Override
            public void run() {
                try {
                    // 2: delete
                    XmppMessageManager.getInstance().handUpdate(copy, 2);
                    XmppMessageListManager.getInstance().onUserConversationMessageChange(copy.mTarget, isGroup);
                } catch (Exception e) {
                    ELog.printException(e);
                }
            }
        });
    }
}
