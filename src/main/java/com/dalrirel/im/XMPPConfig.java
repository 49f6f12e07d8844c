/*
 * Fixed XMPP settings: the preferences file name, the reconnect delay cap and the chat page size.
 */
package com.dalrirel.im;

public class XMPPConfig {

    /** XMPP sharedPreferences存储名称 */
    public static final String XMPP_SHAREPREFERENCES_NAME = "xmpp_sp";
    /** XMPP断线后重连最大时间间隔 */
    public static final int MAX_RECONNECT_DELAY = 15;
    /** 聊天消息每页条数 */
    public static final int XMPP_MSG_PAGE_SIZE = 20;

}
