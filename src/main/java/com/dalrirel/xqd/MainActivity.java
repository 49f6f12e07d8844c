/*
 * Hosts the main tabbed screen. On create it sends users back to LoginActivity if they are not
 * logged in or the server config failed to load; otherwise it binds the XMPP client, builds the
 * footer tabs and their fragments, applies any skip info from the launching intent and checks for
 * updates. Tab selection swaps fragments kept in mFgms, keyed by footer view id. An XMPP conflict
 * callback offers exit or re-login with cached credentials. initUi must run before
 * checkAndperformSkip and refreshDateIfNeed, because both read the my-zone fragment from mFgms.
 */
package com.dalrirel.xqd;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.Accout;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.Sp;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.im.listeners.SimpleXmppConnectionStatusListener;
import com.dalrirel.im.manager.XmppAutoConnectManager;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.LoginManager;
import com.dalrirel.xqd.base.core.CrashHandler;
import com.dalrirel.xqd.base.core.notification.EQTNotifycationManager;
import com.dalrirel.xqd.base.core.push.bean.SkipInfo;
import com.dalrirel.xqd.fragment.MsgCenterFragment;
import com.dalrirel.xqd.ui.echat.FragmentEChat;
import com.dalrirel.xqd.ui.more.AppUpdateUtils;
import com.dalrirel.xqd.ui.more.FragmentMore;
import com.dalrirel.xqd.ui.myzone.FragmentMyZone;
import com.dalrirel.xqd.ui.operatecontrol.FragmentOperateControl;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.face.ExpressionUtils;
import com.dalrirel.xqd.widget.BadgeMsgView;
import com.dalrirel.xqd.widget.SelectableAvgGridlayout;
import com.dalrirel.xqd.widget.SelectableGroup;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	public static final String SKIP_INFO_KEY = "skipInfo";
	private SelectableAvgGridlayout mSelectableLayout;
	private BaseFragment mCurrentFgm;
	/**
	 * Filled by initFragments and read on tab selection, on skips and on refreshes.
	 */
	private Map<Integer, BaseFragment> mFgms = new HashMap<>();
	private BadgeMsgView mMyZoneBadge, mEChatBadge, mMoreBadge;
	private SelectableGroup.OnItemSelectListener mItemSelectListener = new SelectableGroup.OnItemSelectListener() {

		@Override
		public void onSelect(View view, boolean isSelect) {
			// Deselection events are ignored, because the previous fragment is hidden here through
			// mCurrentFgm.
			if (isSelect) {
				int id = view.getId();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				BaseFragment fgm = mFgms.get(id);

				// Reselecting the current tab skips the hide, so the fragment about to be shown is
				// not hidden in the same transaction.
				if (mCurrentFgm != null && mCurrentFgm != fgm) {
					ft.hide(mCurrentFgm);
				}
				// The fragment's name is its tag. The first selection adds it to the content
				// container; later selections only show it and call onPageSelete, which the first
				// add does not call.
				if (fm.findFragmentByTag(fgm.getName()) == null) {
					ft.add(R.id.content, fgm, fgm.getName()).commit();
					mCurrentFgm = fgm;
				} else {
					ft.show(fgm).commit();
					mCurrentFgm = fgm;
					mCurrentFgm.onPageSelete();
				}
			}
		}

		@Override
		public void onSelectClick(View view) {
			// A click on an item is passed to that tab's fragment as onPageClick.
			BaseFragment fgm = mFgms.get(view.getId());
			fgm.onPageClick();
		}
	};
	private SimpleXmppConnectionStatusListener mXmppStatus = new SimpleXmppConnectionStatusListener() {
		@Override
		public void onConflict() {
			// The "重新登入" result re-logs in with the cached account only when hasOfflineCache is
			// set; otherwise it behaves like "退出" and goes to login.
			User.getInstance().setConflict();
			DialogUtils.showSimpleCheckDialog(APP.getInstance().getLastActivity(), false, DialogUtils.ColorStyle.GREEN, "下线通知", "你的账号已经在别处登入，如非本人，请联系管理员修改密码。", "退出", "重新登入", true, new Runnable() {
				@Override
				public void run() {
					exitAndGoToLogin();
				}
			}, new DialogUtils.DialogResult() {
				@Override
				public void onDialogResult(Object name) {
					Accout account = Accout.getInstance();
					boolean hasAccount = account.hasOfflineCache;
					if (!hasAccount) {
						exitAndGoToLogin();
					}
					else {
						new LoginManager(new LoginManager.LoginListener() {
							@Override
							public void beforeChangeAccout() {
							}

							@Override
							public void onLoginSuccess() {
							}

							@Override
							public void onLoginFailure(LoginManager manger, String msg, int detailCode) {
								// Only failure needs handling; process decides between an update
								// check and an error report, and both end at the login screen.
								process(manger, detailCode);
							}
						}).login(account.userName, account.password);
					}
				}
			}, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expression resources are loaded before the login check, so they load even when this
		// activity finishes at once.
		ExpressionUtils.loadAllResources(this, null);
		if (!User.getInstance().isLogin()) {
			startActivity(new Intent(mAct, LoginActivity.class));
			finish();
		} else if (!Config.CONFIG_LOAD_SUCCESS) {
			Utils.logout();
			Toast.makeText(mAct, "服务器配置加载失败，请重新绑定服务器，或使用默认服务器重新登陆", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(mAct, LoginActivity.class));
			finish();
		} else {
			// The activity is bound here and unbound in onDestroy; the listener lets conflicts
			// reach mXmppStatus.
			IXmpp xmpp = XmppHelper.getInstance().bindObject(this);
			xmpp.regiestConnectionStatusListener(mXmppStatus);
			initUi();
			checkAndperformSkip(getIntent());
			refreshDateIfNeed();
			CrashHandler.add(this);
			checkUpdate();
		}

	}

	/**
	 * Neither override calls super, so nothing, including fragment state, is written to the bundle
	 * for recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void checkUpdate() {
		new AppUpdateUtils(mAct).updateIntercept(new AppUpdateUtils.UpdateIntercept() {//进行版本更新的处理
			@Override
			public boolean onIntercept(AppUpdateUtils.UpdateInfo info) {
				boolean intercept = false;
				if (info.hasUpdate()) {
					if (info.code != 3) {
						Sp sp = Sp.get(mAct);
						String versionKey = "update" + info.newFileVersion;
						boolean tipsThisVersion = sp.getBoolean(versionKey, false);
						if (tipsThisVersion) {
							intercept = true;
						} else {
							sp.putBoolean(versionKey, true);
						}

					}
				} else {
					intercept = true;
				}
				return intercept;
			}
		}).checkUpdate();
	}

	private void initUi() {
		setContentView(R.layout.activity_main);
		mMyZoneBadge = (BadgeMsgView) findViewById(R.id.myzone_badge);
		mEChatBadge = (BadgeMsgView) findViewById(R.id.echat_badge);
		mMoreBadge = (BadgeMsgView) findViewById(R.id.more_badge);

		mSelectableLayout = (SelectableAvgGridlayout) findViewById(R.id.footer_tab);
		mSelectableLayout.setOnItemSelectListener(mItemSelectListener);

		((FrameLayout) findViewById(R.id.content)).removeAllViews();

		initFragments();
		// Selecting my-zone goes through mItemSelectListener, which adds FragmentMyZone as the
		// first visible tab.
		mSelectableLayout.setSelect(findViewById(R.id.item_my_zone), true);
	}

	public Map<Integer, BaseFragment> getFragnents() {
		return mFgms;
	}

	/**
	 * FragmentEChat and FragmentMore receive this activity through onConstruct.
	 */
	public void initFragments() {
		mFgms.put(R.id.item_my_zone, new FragmentMyZone());
		mFgms.put(R.id.item_operate_control, new FragmentOperateControl());
		mFgms.put(R.id.item_echat, new FragmentEChat().onConstruct(this));
		mFgms.put(R.id.ll_msg, new MsgCenterFragment());
		mFgms.put(R.id.item_more, new FragmentMore().onConstruct(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Auto-connect is triggered on every resume, not only on first start.
		XmppAutoConnectManager.getInstance().action();
	}

	private void checkAndperformSkip(Intent intent) {
		// Notifications are cleared on every call, even when the intent has no skip info.
		EQTNotifycationManager.getInstance().clearAllMessage();
		if (intent != null && intent.hasExtra(SKIP_INFO_KEY)) {
			SkipInfo skipInfo = intent.getParcelableExtra(SKIP_INFO_KEY);
			try {
				skipInfo.skip(mAct);
			} catch (Exception e) {
				ELog.printException(e);
			}
			// Unless the skip target's class name contains "FragmentEChat", my-zone's pending data
			// is refreshed after the skip.
			if (!skipInfo.mSkipTargetCls.contains("FragmentEChat")) {
				FragmentMyZone fgm = ((FragmentMyZone) mFgms.get(R.id.item_my_zone));
				fgm.refreshWaitProcessData();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkAndperformSkip(intent);
		refreshDateIfNeed();
	}

	/**
	 * 设置跳转到哪一个tab
	 * @param id
	 */
	public void setSkipTargetTab(final int id, final SkipInfo info) {
		// If no view has this id, nothing happens. Otherwise, after 200 ms the tab is selected and
		// the info is passed to its fragment, and any exception is logged instead of thrown.
		final View view = findViewById(id);
		if (view != null) {
			view.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						mSelectableLayout.setSelect(view, true);
						BaseFragment fgm = mFgms.get(id);
						fgm.performSkipInfo(info);
					} catch (Exception e) {
						ELog.printException(e);
					}

				}
			}, 200);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		XmppHelper.getInstance().unbindObject(this);
	}

	public void updateUnReadZoneTips(int tips) {
		mMyZoneBadge.setMsgCount(tips);
	}

	public void updateUnReadEChatTips(final int tips) {
		Log.i(TAG, "updateUnReadEChatTips  " + tips);
		mEChatBadge.setMsgCount(tips);
	}

	public void updateUnReadMoreTips(int tips) {
		mMoreBadge.setMsgCount(tips);
	}

	/**
	 * Code 1 runs an update check and goes to login when its dialog is dismissed. Any other code
	 * lets the manager report the error, then goes to login at once.
	 */
	private void process(LoginManager manger, final int code) {//1 需要更新
		if (code == 1) {
			new AppUpdateUtils(mAct).dissmissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					exitAndGoToLogin();
				}
			}).checkUpdate();
		} else {
			manger.processErrorCode(mAct);
			exitAndGoToLogin();
		}
	}

	public void refreshDateIfNeed() {
		FragmentMyZone myZone = (FragmentMyZone) mFgms.get(R.id.item_my_zone);
		myZone.refreshWaitProcessData();
	}

	@Override
	public void onBackPressed() {
		// Back sends the task to the background instead of finishing the activity.
		moveTaskToBack(true);
	}

	/**
	 * Logout comes first, then every tracked activity is closed, and only then is a fresh login
	 * screen started.
	 */
	private void exitAndGoToLogin() {
		Utils.logout();
		APP.getInstance().exitsAllActivity();
		mAct.startActivity(new Intent(mAct, LoginActivity.class));
	}
}
