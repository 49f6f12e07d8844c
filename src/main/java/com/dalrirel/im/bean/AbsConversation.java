/*
 * Shared base for one-to-one and group conversations: it stamps and sends outgoing XmppMessages,
 * reports each status change through MessageDistribute, uploads file content over HTTP before the
 * stanza goes out, and pages stored history from XmppMessageDB. Subclasses supply only the
 * transport in sendMessageImp and the chat kind. A text message moves to SENDING and, on error, to
 * SEND_FAIL. A file, image or voice message moves to UPLOADING, then to SENDING after the upload
 * or to UPLOAD_FAIL, and reSendMessage restarts from whichever step failed. regiestMessageListener
 * must run before paging, since it resets the offset and loads the total count.
 */
package com.dalrirel.im.bean;

import com.dalrirel.base.bean.Upload;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.WorkerThreadManager;
import com.dalrirel.im.MessageDistribute;
import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.db.XmppMessageDB;
import com.dalrirel.im.listeners.XmppMessageListener;
import com.dalrirel.im.manager.UiDeliverManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public abstract class AbsConversation implements XmppConversation, XmppMessageListener,
        XmppConversation.XmppMessageStatusListener {
    private static final String TAG = "AbsConversation";
    /**
     * Rows requested per history page; it is public and mutable, so a change affects the next
     * nextOfflineMessageSync call.
     */
    public int PAGE_SIZE = 20;
    protected XmppMessageDB db;
    private HTTP mHttp = new HTTP(false);
    protected String mTarget;
    protected XmppMessageListener mListener;
    protected XmppConversation.XmppMessageStatusListener mMsgStatusListener;
    /**
     * Number of stored rows already consumed by paging, counted before JID filtering; reset to 0
     * on listener registration and bumped by each received message.
     */
    protected int mOffset;
    /**
     * Total rows for this target as counted at registration, plus one per message received since;
     * paging stops once mOffset reaches it.
     */
    protected int mMsgCount;

    public AbsConversation(XmppMessageDB db, String target) {
        this.mTarget = target;
        this.db = db;
    }

    @Override
    public void sendTextMessage(String text) {
        XmppMessage xmsg = new XmppMessage();
        xmsg.mContentType = XmppMessage.ContentType.TEXT;
        xmsg.mBody = text;
        sendMessage(xmsg);
    }

    @Override
    public void sendImageMessage(File imgage) {
        sendFileMessage(imgage, XmppMessage.ContentType.IMAGE);
    }

    @Override
    public void sendFile(File filePath) {
        sendFileMessage(filePath, XmppMessage.ContentType.FILE);
    }

    @Override
    public void sendVoiceMessage(File voice, long duration) {
        XmppMessage xmsg = new XmppMessage();
        xmsg.mContentType = XmppMessage.ContentType.VOICE;
        // Body carries the length in whole seconds, truncated: 3750 ms becomes "3".
        xmsg.mBody = String.valueOf((int) (duration / 1000L));
        xmsg.mLocalUrl = voice.getAbsolutePath();
        xmsg.mFileSize = voice.length();
        sendMessage(xmsg);
    }

    private void sendFileMessage(File file, XmppMessage.ContentType type) {
        XmppMessage xmsg = new XmppMessage();
        xmsg.mContentType = type;
        // Body starts as the local file name; a successful upload replaces it with the server's
        // fileName.
        xmsg.mBody = file.getName();
        xmsg.mLocalUrl = file.getAbsolutePath();
        xmsg.mFileSize = file.length();
        sendMessage(xmsg);
    }

    @Override
    public void reSendMessage(XmppMessage xmsg) {
        // Only the two failure states act; null or any other status leaves the message untouched.
        // The existing id is kept, so the retried stanza carries the same id as the first attempt.
        if (xmsg.mSendStatus != null) {
            if (xmsg.mSendStatus == XmppMessage.SendStatus.SEND_FAIL) {
                MessageDistribute.getInstance().processUpdateMessage(xmsg, XmppMessage.SendStatus.SENDING);
                final Message msg = xmsg.toSendMessage();
                sendDirect(msg, xmsg);
            } else if (xmsg.mSendStatus == XmppMessage.SendStatus.UPLOAD_FAIL) {
                MessageDistribute.getInstance().processUpdateMessage(xmsg, XmppMessage.SendStatus.UPLOADING);
                sendWithUpload(xmsg);
            }
        }
    }

    @Override
    public void sendMessage(XmppMessage xmsg) {
        // Each send gets a fresh stanza id, which toSendMessage copies onto the outgoing stanza.
        xmsg.id = StanzaIdUtil.newStanzaId();
        xmsg.mChatType = isMultiUserChat() ? XmppMessage.ChatType.groupchat : XmppMessage.ChatType.chat;
        xmsg.mDirect = XmppMessage.Direct.send;
        xmsg.mSender = User.getInstance().getJid();
        xmsg.mSenderResource = "Mobile";
        xmsg.isRead = false;
        xmsg.mTarget = mTarget;
        xmsg.mMsgTime = System.currentTimeMillis();
        if (isMultiUserChat()) {
            xmsg.mGroupId = mTarget;
        }
        // The stanza built here is used only on the direct path; the upload path builds a new one
        // after the upload fills in url, uuid and body.
        final Message msg = xmsg.toSendMessage();
        ELog.d(TAG, "sendMessage:   " + msg.toString());
        ELog.d(TAG, "msg body   " + msg.getBody());
        if (xmsg.mContentType == XmppMessage.ContentType.IMAGE || xmsg.mContentType == XmppMessage.ContentType.VOICE
                || xmsg.mContentType == XmppMessage.ContentType.FILE) {
            // file-based messages are uploaded first and sent once the upload succeeds
            MessageDistribute.getInstance().processSendMessage(xmsg, XmppMessage.SendStatus.UPLOADING);
            sendWithUpload(xmsg);
        } else {
            MessageDistribute.getInstance().processSendMessage(xmsg, XmppMessage.SendStatus.SENDING);
            sendDirect(msg, xmsg);
        }
    }

    /**
     * Success sets no status here; only an exception from the subclass transport is turned into
     * SEND_FAIL, after logging.
     */
    private void sendDirect(final Message msg, XmppMessage xmsg) {
        try {
            sendMessageImp(msg);
        } catch (Exception e) {
            ELog.d(TAG, "sendMessage:  " + e.toString());
            ELog.printException(e);
            MessageDistribute.getInstance().processUpdateMessage(xmsg, XmppMessage.SendStatus.SEND_FAIL);
        }
    }

    private void sendWithUpload(final XmppMessage xmsg) {
        // The upload URL is built from the last path part of mBody, and the file content is read
        // from mLocalUrl.
        SimpleRequest sm = new SimpleRequest(URL.getFileUpload(new File(xmsg.mBody).getName()));
        sm.setPostFile(xmsg.mLocalUrl);// 路径
        ELog.d(TAG, "sendWithUpload:    " + xmsg.mLocalUrl);
        sm.setRequestCallback(new ObjectCallback<Upload>(Upload.class) {

            @Override
            public void onSuccess(Headers headers, Upload result, boolean isCache, Object... extra) {
                // A response that arrives but reports success as false is routed into onFailure,
                // so both cases end as UPLOAD_FAIL and reSendMessage will retry the upload.
                if (result.success) {
                    xmsg.uuid = result.uuid;
                    xmsg.mUrl = result.url;
                    xmsg.mBody = result.fileName;
                    MessageDistribute.getInstance().processUpdateMessage(xmsg, XmppMessage.SendStatus.SENDING);
                    ELog.d(TAG, "文件上传成功  ---  真正发送消息   " + result.url);
                    sendDirect(xmsg.toSendMessage(), xmsg);
                } else {
                    onFailure(new RuntimeException("unknow  result fail"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                MessageDistribute.getInstance().processUpdateMessage(xmsg, XmppMessage.SendStatus.UPLOAD_FAIL);
                ELog.printException(e);
                ELog.d(TAG, "文件上传失败");
            }
        });
        mHttp.execute(sm);
    }

    /**
     * Transport hook that sends the prepared stanza; any exception it throws is caught by
     * sendDirect or readMessage.
     */
    protected abstract void sendMessageImp(Message msg) throws Exception;

    @Override
    public void deleteMessage(XmppMessage xmsg) {
        MessageDistribute.getInstance().processDeleteMessage(xmsg, isMultiUserChat());
    }

    @Override
    public void updateMessage(final XmppMessage xmsg) {
        // The database write runs on the worker thread; a failure is only logged and the caller is
        // not told.
        WorkerThreadManager.getInstance().postOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppMessageDB.getInstance().updateMessage(xmsg);
                } catch (Exception e) {
                    ELog.printException(e);
                    ELog.d(TAG, "更新数据库失败   " + xmsg.toString());
                }
            }
        });

    }

    /**
     * Reads PAGE_SIZE rows starting at mOffset and appends them to out in reverse of query order,
     * dropping any whose target or sender fails checkVaidJid. mOffset moves by the full page,
     * filtered rows included. The result stays true while rows remain: with 45 stored and a page
     * of 20, the calls return true (offset 20), true (40), then false (45).
     */
    @Override
    public boolean nextOfflineMessageSync(List<XmppMessage> out) {
        List<XmppMessage> list = db.queryMessage(mTarget, isMultiUserChat(), PAGE_SIZE, mOffset);
        int size = list.size();
        XmppMessage xmsg;
        for (int i = size - 1; i >= 0; i--) {
            xmsg = list.get(i);
            if (checkVaidJid(xmsg.mTarget) && checkVaidJid(xmsg.mSender)) {
                out.add(xmsg);
            }
        }
        mOffset += list.size();
        // Same as mOffset < mMsgCount; if no listener was registered, mMsgCount is 0 and this is
        // always false.
        return mOffset <= mMsgCount - 1;
    }

    /**
     * Accepts a non-null string that is not blank and has at least three characters, counting
     * spaces: "ab" fails and "a@b" passes.
     */
    public boolean checkVaidJid(String jid) {
        return jid != null && !("".equals(jid.trim())) && jid.length() >= 3;
    }

    @Override
    public void nextOfflineMessageAsync(final XmppConversation.OfflineMessageLoadListener l) {
        WorkerThreadManager.getInstance().postOnWorker(new Runnable() {
            @Override
            public void run() {
                final List<XmppMessage> out = new ArrayList<XmppMessage>();
                final boolean hasNext = nextOfflineMessageSync(out);
                try {
                    // The pause runs before delivery on every load; an interrupt only prints, and
                    // the page is still delivered.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The listener is called through the object returned by setTarget while the
                // manager is locked, and the lock is released right after the call.
                UiDeliverManager udm = UiDeliverManager.getInstance().lock();
                XmppConversation.OfflineMessageLoadListener uiListener =
                        (XmppConversation.OfflineMessageLoadListener) udm.setTarget(l);
                uiListener.onOfflineMessageLoad(hasNext, out);
                udm.unlock();
            }
        });
    }

    @Override
    public void regiestMessageListener(XmppMessageListener l) {
        // Registering resets paging to the start and reloads the stored count, so history is read
        // again from the first page.
        mListener = l;
        mOffset = 0;
        mMsgCount = db.queryMessageCount(mTarget, isMultiUserChat());

    }

    @Override
    public void regiestMessageStatusListener(XmppConversation.XmppMessageStatusListener l) {
        mMsgStatusListener = l;
    }

    @Override
    public void onMessageReceive(final XmppMessage xmsg) {
        ELog.d(TAG, "on AbsConversation onMessageReceive: " + xmsg.mBody);
        if (mListener != null) {
            // Counters move only while a listener is registered, keeping the next page query one
            // row further along for each message passed on.
            mOffset++;
            mMsgCount++;
            mListener.onMessageReceive(xmsg);
        }
    }

    @Override
    public void onMessageDelete(XmppMessage xmsg) {
        ELog.d(TAG, "on AbsConversation  onMessageDelete:   " + xmsg.mBody);
        // Delete and status events are dropped when no status listener is set.
        if (mMsgStatusListener != null)
            mMsgStatusListener.onMessageDelete(xmsg);
    }

    @Override
    public void onMessageStatusChange(XmppMessage xmsg) {
        ELog.d(TAG, "on AbsConversation  onMessageStatusChange:   " + xmsg.mBody);
        if (mMsgStatusListener != null)
            mMsgStatusListener.onMessageStatusChange(xmsg);
    }

    @Override
    public void readMessage(XmppMessage xmsg) {

        // Sends a bare stanza with the message's own id to its target, carrying a delivery receipt
        // for that same id; any failure is only printed.
        try {
            final Message msg = new Message();
            msg.setStanzaId(xmsg.id);
            msg.setTo(xmsg.mTarget);
            msg.addExtension(new DeliveryReceipt(msg.getStanzaId()));
            sendMessageImp(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void readAllMessage() {
    }
}
