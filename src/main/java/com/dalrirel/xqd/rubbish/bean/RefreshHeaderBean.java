package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.im.bean.XmppMessage;

import java.io.Serializable;

/**
 * 聊天界面刷新头
 */
public class RefreshHeaderBean extends XmppMessage implements Serializable {

}
