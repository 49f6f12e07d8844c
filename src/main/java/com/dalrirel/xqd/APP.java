/*
 * Application that, at process start, initializes the patch, config, badge and status-bar helpers
 * and registers message and connection listeners on the XMPP client. If a user is already logged
 * in, it also restores the per-user managers. It keeps an ordered list of live activities, filled
 * by onActivityCreate and onActivityDestory, with the newest activity at the end. The lookup and
 * exit methods walk this list.
 */
package com.dalrirel.xqd;

import android.app.Activity;
import android.app.ActivityManager;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.core.badge.BadgeCountManager;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.XmppConflictListener;
import com.dalrirel.xqd.base.core.notification.ChatGroupMsgIntercept;
import com.dalrirel.xqd.base.core.notification.EChatMsgNoticeProcess;
import com.dalrirel.xqd.base.core.patch.PatchManager;
import com.dalrirel.xqd.base.core.push.PushNotifyInterceptor;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.utils.StatusBarUtils;

import java.util.LinkedList;
import java.util.List;

public class APP extends BaseApplication {
	private static final String TAG = "APP";
	/**
	 * Holds activities in creation order and changes only through the two lifecycle hooks, so
	 * activities that never call them are invisible to the lookups.
	 */
	private List<BaseActivity> mActs = new LinkedList<BaseActivity>();
	private IXmpp xmpp;
	private ActivityManager AM;
	private String packageName;

	@Override
	public void onCreate() {
		super.onCreate();
		ELog.e(TAG, "Application onCreate!!!!!!!!!!!!!!");
		// The static instance is set only here, so getInstance returns null until onCreate has
		// run.
		instance = this;
		packageName = getPackageName();
		AM = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		PatchManager.getInstance().init();
		Config.init(this);
		BadgeCountManager.init(this);
		StatusBarUtils.init(this);
		// Listeners are registered only when the XMPP helper reports successful initialization;
		// otherwise xmpp stays null.
		if (XmppHelper.getInstance().initApplication(this)) {
			xmpp = XmppHelper.getInstance().bindObject(this);
			xmpp.regiestMessageListener(EChatMsgNoticeProcess.getInstance());
			xmpp.regiestMessageInterceptor(PushNotifyInterceptor.getInstance());
			xmpp.regiestMessageInterceptor(new ChatGroupMsgIntercept());
			xmpp.regiestConnectionStatusListener(new XmppConflictListener());
		}
		// The per-user managers are restored only in the main process, so the app's other
		// processes skip this setup.
		if (User.getInstance().isLogin() && isMainProcess()) {
			PersonManager.getInstance().initAfterLogin(this);
			GroupManager.getInstance().initAfterLogin(this);
		}
	}

	private static APP instance;

	public static APP getInstance() {
		return instance;
	}

	@Override
	public void exitsAllActivity() {
		// The list is cleared here, so it doesn't depend on each activity's later destroy callback
		// removing it.
		for (BaseActivity act : mActs) {
			act.finish();
		}
		mActs.clear();
	}

	@SuppressWarnings("unchecked")
	public <T> T findTargetClassActivity(Class<T> cls) {
		// Walks from the newest end, so the most recent activity of exactly this class wins;
		// subclasses don't match.
		for (int i = mActs.size() - 1; i >= 0; i--) {
			BaseActivity act = mActs.get(i);
			if (act.getClass() == cls) {
				return (T) act;
			}
		}
		return null;
	}

	public MainActivity findMainActivity() {
		// Unlike findTargetClassActivity, this returns the oldest match and also accepts
		// subclasses of MainActivity.
		for (Activity act : mActs) {
			if (act instanceof MainActivity) {
				return (MainActivity) act;
			}
		}
		return null;
	}

	public boolean isChatActivityExit() {
		for (Activity act : mActs) {
			if (act instanceof ChatActivity) {
				return true;
			}
		}
		return false;
	}

	public boolean hasRunningActivity() {
		boolean result = false;
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = AM
				.getRunningAppProcesses();

		// getRunningAppProcesses can return null or an empty list, and both cases count as not
		// running.
		if (runningAppProcesses == null || runningAppProcesses.isEmpty()) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
			// Only a process named exactly like the package is checked, so secondary processes
			// with suffixed names never count as foreground.
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public Activity getLastActivity() {
		return mActs.isEmpty() ? null : mActs.get(mActs.size() - 1);
	}

	public void onActivityCreate(BaseActivity act) {
		mActs.add(act);
	}

	public void onActivityDestory(BaseActivity act) {
		mActs.remove(act);
	}
}
