/*
 * A process-wide singleton that starts the chat backend and hands out per-object Client facades.
 * getApplication returns null until initApplication succeeds, and initApplication does nothing
 * outside the main process.
 */
package com.dalrirel.im.client;

import android.app.Application;
import android.content.Intent;

import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.im.ChatService;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.Xmpp;
import com.dalrirel.im.manager.XmppAutoConnectManager;

import org.jivesoftware.smack.packet.Stanza;

public class XmppHelper {
    private static XmppHelper instance = new XmppHelper();
    private Application app = null;
    //用于客户端的请求绑定，提供独立的xmpp功能
    private ClientRequest mRequest = new ClientRequest();

    public static XmppHelper getInstance() {
        return instance;
    }

    /**
     * 初始化app, before use this, you must call it !!!
     *
     * @param a this application
     */
    public boolean initApplication(Application a) {
        if (!BaseApplication.isMainProcess()) {
            return false;
        }

        app = a;
        // The service start, database init and auto-connect check are called in this order on the
        // calling thread.
        app.startService(new Intent(app, ChatService.class));
        Xmpp.getInstance().initDB();
        XmppAutoConnectManager.getInstance().action();
        return true;
    }

    /**
     * 发送数据包
     */
    public void sendPack(Stanza pkg) {
        Xmpp.getProxyInstance().sendStanzaPacke(pkg);
    }

    /**
     * 当app启动时，调用检测释否要重新登录
     */
    public void onAppStart() {
        XmppAutoConnectManager.getInstance().action();
    }

    /**
     * 获取一个独立的客户端，用于不同的activity独立启动
     */
    public IXmpp bindObject(Object obj) {
        // The key is obj.toString(), so objects with equal toString strings share one Client.
        // Unbinding needs an object that produces the same string.
        return mRequest.bingAction(obj.toString());
    }

    /**
     * 解除一个绑定的客户端（未被解除的客户端会一直保持存活）
     */
    public void unbindObject(Object obj) {
        mRequest.unbindAction(obj.toString());
    }

    public Application getApplication() {
        return app;
    }

    private XmppHelper() {
    }
}
