package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.im.bean.XmppMessage;

/**
 * 聊天界面展示的时间戳
 */
public class ChatTime extends XmppMessage {
}
