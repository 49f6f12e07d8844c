/*
 * Lists the cached accounts and lets the user switch to one, add another through the login screen,
 * or log out. Tapping an account that is not already active does several things in order. On a
 * worker thread it logs out without clearing stored info, applies that account's data and logs in
 * again to the chat server. Then, on the UI thread, it closes every activity and restarts the main
 * screen. A waiting dialog covers the switch from start to restart.
 */
package com.dalrirel.xqd.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.AccoutManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.LoginActivity;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.more.adapter.AccoutManagerAdapter;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

public class AccoutManagerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_accout_manager);
        setSupportBack(true);
        setTitle("账号管理");

        mAdapter = new AccoutManagerAdapter(mAct);
        mAdapter.setData(AccoutManager.getInstance().getCacheAccoutList(mAct));

        mLv = (ListView) findViewById(R.id.lv);
        mLv.setOnItemClickListener(mItemClick);
        // The footer holds the add and logout buttons. It is added before the adapter is set,
        // which older ListView versions require, and it is marked not selectable so item clicks
        // never reach it.
        mLv.addFooterView(createAndInitFooter(), null, false);
        mLv.setAdapter(mAdapter);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_accout:
                    Intent intent = new Intent(mAct, LoginActivity.class);
                    intent.putExtra("mode", LoginActivity.MODE_LOGIN_ADD_ACCOUT);
                    startActivity(intent);
                    break;
                case R.id.logout:
                    // Logout clears the session, closes every open activity and leaves only the
                    // login screen.
                    Utils.logout();
                    APP.getInstance().exitsAllActivity();
                    mAct.startActivity(new Intent(mAct, LoginActivity.class));
                    break;
            }
        }
    };

    private AccoutManagerAdapter mAdapter;
    private ListView mLv;
    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AccoutManager.AccoutBunle ab = mAdapter.getItem(position);
            // Already the active account with the current config: nothing to switch
            if (ab.user.id == User.getInstance().id && ab.config != null && Config.isCurrent(ab.config)) {
                return;
            }
            final WaitingDialog dialog = new WaitingDialog(mAct);
            dialog.onRequestStart();
            new Thread() {
                @Override
                public void run() {
                    // apply must run after the old session is dropped and before onLogin, because
                    // the chat login below reads the new user's id and ticket from User.
                    Utils.logoutNotClearInfo();

                    ab.apply();

                    Utils.onLogin();
                    // The chat client is bound only for the config change and login, then unbound
                    // with the same thread object as the key.
                    IXmpp xmpp = XmppHelper.getInstance().bindObject(this);
                    xmpp.onConfinChange();
                    xmpp.login(String.valueOf(User.getInstance().id), User.getInstance().IMTic, null);
                    XmppHelper.getInstance().unbindObject(this);

                    try {
                        // A short pause after login before the restart; an interrupt is only
                        // logged and the switch continues.
                        sleep(500);
                    } catch (InterruptedException e) {
                        ELog.printException(e);
                    }

                    // Posting through the list view moves the dialog and activity calls back to
                    // the UI thread.
                    mLv.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.onRequestComplete();

                            APP.getInstance().exitsAllActivity();
                            startActivity(new Intent(mAct, MainActivity.class));
                        }
                    });
                }
            }.start();
        }
    };

    private View createAndInitFooter() {
        View view = View.inflate(mAct, R.layout.footer_accout_manager, null);
        view.findViewById(R.id.add_accout).setOnClickListener(mClick);
        view.findViewById(R.id.logout).setOnClickListener(mClick);
        return view;
    }
}
