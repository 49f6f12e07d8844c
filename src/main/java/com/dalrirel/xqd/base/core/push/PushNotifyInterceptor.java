/*
 * Intercepts incoming XMPP messages that carry push payloads and turns each one into a system
 * notification. handleMessage decides whether a message is a push; handleIntercepterMessage then
 * parses the body into a PushBean, resolves the tap target through PushActionHandler, attaches it
 * as the skipInfo extra of a MainActivity intent and posts the notification. One shared instance
 * is exposed through getInstance.
 */
package com.dalrirel.xqd.base.core.push;

import android.app.PendingIntent;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.bean.OutBundle;
import com.dalrirel.im.listeners.XmppMessageInterceptor;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.base.core.notification.EQTNotifycation;
import com.dalrirel.xqd.base.core.notification.EQTNotifycationManager;
import com.dalrirel.xqd.base.core.push.bean.PushBean;
import com.dalrirel.xqd.base.core.push.bean.SkipInfo;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class PushNotifyInterceptor implements XmppMessageInterceptor{

	private static final PushNotifyInterceptor instance = new PushNotifyInterceptor();
	public static PushNotifyInterceptor getInstance(){
		return instance;
	}
	/**
	 * Read by messageCount() and reset to zero by clearMessage().
	 */
	private int messageCount;
	
	public int messageCount(){
		return messageCount;
	}
	
	public void clearMessage(){
		messageCount = 0;
	}
	
	
	/**
	 * Application object captured when the singleton is built; it serves as the Context for both
	 * the Intent and the PendingIntent.
	 */
	private APP app = APP.getInstance();
	
	
	/**
	 * Claims a message only when the sender starts with "dalrirel" and the body is a JSON object with
	 * an "isPush" key; the key's value is not checked. An unparseable body is logged and not
	 * claimed.
	 */
	@Override
	public boolean handleMessage(Message msg, OutBundle out) {
		if(msg.getFrom() != null && msg.getFrom().startsWith("dalrirel")){
			try {
				JSONObject map = new JSONObject(msg.getBody());
				if(map.has("isPush")){
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
				ELog.printException(e);
			}
			return false;
		}else{
			return false;
		}
	}

	@Override
	public void handleIntercepterMessage(Message msg, OutBundle in) {
		// Any failure here is logged and the message produces no notification.
		try {
			// fastjson fills PushBean's public fields from JSON keys with the same names.
			PushBean pb = JSON.parseObject(msg.getBody(), PushBean.class);
			SkipInfo info = PushActionHandler.handler(pb);
			Intent intent = new Intent(app, MainActivity.class);
			intent.putExtra("skipInfo", info);
			// A per-push request code gives each notification its own PendingIntent and skipInfo.
			PendingIntent pendingIntent = PendingIntent.getActivity(app, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Ticker joins title and description with a colon, so "Meeting" and "Room changed"
			// show as "Meeting:Room changed".
			EQTNotifycation notifycation	= EQTNotifycation.defultStyle().title(pb.scenariosTitle).content(pb.description).when(pb.createDate).ticker(pb.scenariosTitle + ":" + pb.description).action(pendingIntent);
			EQTNotifycationManager.getInstance().sendNotifycation(notifycation);
			
			// When an activity is running, the main activity is asked to refresh its data so the
			// new push shows without reopening it.
			if(app.hasRunningActivity()){
				MainActivity act = app.findMainActivity();
				if(act != null){
					act.refreshDateIfNeed();
				}
			}
		} catch (Exception e) {
			ELog.printException(e);
		}
	}

}
