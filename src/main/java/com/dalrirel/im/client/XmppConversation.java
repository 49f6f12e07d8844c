/*
 * The contract for one chat session. It covers sending text, image, voice, file or prepared
 * messages, and deleting, updating, resending and marking messages read. It also covers loading
 * history synchronously or through a callback, and registering listeners. Client obtains instances
 * from its proxy through createSingleTalkConversation or createMUCConversation, and isSingleChat
 * and isMultiUserChat report which kind an instance is.
 */
package com.dalrirel.im.client;

import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.listeners.XmppMessageListener;

import java.io.File;
import java.util.List;

/**
 * Xmpp会话接口
 *
 */
public interface XmppConversation {

    /**
     * 发送文本信息
     *
     * @param msg 信息内容
     */
    void sendTextMessage(String msg);

    /**
     * 发送图片信息
     */
    void sendImageMessage(File file);

    /**
     * 发送语音信息
     */
    void sendVoiceMessage(File file, long duration);

    /**
     * 发送文件
     */
    void sendFile(File file);

    /**
     * 发送信息
     */
    void sendMessage(XmppMessage msg);

    /**
     * 删除信息
     */
    void deleteMessage(XmppMessage msg);

    /**
     * 更新信息
     */
    void updateMessage(XmppMessage msg);

    /**
     * 重新发送信息
     */
    void reSendMessage(XmppMessage msg);

    /**
     * 读取信息
     */
    void readMessage(XmppMessage msg);

    /**
     * 读取所有信息
     */
    void readAllMessage();

    /**
     * 注册信息监听
     */
    void regiestMessageListener(XmppMessageListener l);

    /**
     * 注册信息状态监听
     */
    void regiestMessageStatusListener(XmppMessageStatusListener l);

    /**
     * 释放对象
     */
    void onDestory();

    /**
     * 获取下面历史记录信息
     */
    boolean nextOfflineMessageSync(List<XmppMessage> msg);

    /**
     * 加载获取下一批历史记录信息
     */
    void nextOfflineMessageAsync(OfflineMessageLoadListener l);

    /**
     * 历史消息加载完成监听
     */
    interface OfflineMessageLoadListener {
        /**
         * The callback for nextOfflineMessageAsync, passed the havaMore flag and the list of
         * loaded messages.
         */
        void onOfflineMessageLoad(boolean havaMore, List<XmppMessage> msgList);
    }

    /**
     * 信息状态改变监听
     */
    interface XmppMessageStatusListener {
        /**
         * Status changes and deletions arrive through separate callbacks, each given the affected
         * message.
         */
        void onMessageStatusChange(XmppMessage msg);

        void onMessageDelete(XmppMessage msg);
    }

    /**
     * 是否是单聊
     */
    boolean isSingleChat();

    /**
     * 是否是多聊
     */
    boolean isMultiUserChat();
}
