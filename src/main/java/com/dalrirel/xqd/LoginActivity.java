/*
 * Login screen. It reads the mode and an optional toast from the launching intent and fills in the
 * stored account name. It checks the input, then shows a waiting dialog while LoginManager runs
 * the login. On success the listener saves the account on the worker thread and moves to
 * MainActivity. On failure it closes the dialog and lets LoginManager handle the error code. A
 * soft-keyboard listener hides the footer image and lifts the form while the keyboard is shown.
 */
package com.dalrirel.xqd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.Accout;
import com.dalrirel.base.core.AccoutManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.WorkerThreadManager;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.LoginManager;
import com.dalrirel.xqd.ui.BindServerActivity;
import com.dalrirel.xqd.utils.IMEUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.dalrirel.xqd.widget.AllAnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.LoginLayout;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Values of the mode extra: normal is the default when the extra is absent, and only
     * add-account changes what the login listener does.
     */
    public static final int MODE_LOGIN_NORMAL = 1;
    public static final int MODE_LOGIN_ADD_ACCOUT = 2;
    private EditText mUserName, mPassword;
    private AllAnimaHeightLinearLayout mAnimaLayout;
    private LoginLayout mLoginLayout;
    private WaitingDialog mDialog;
    private View mFooterImg;
    private int mMode;
    private IMEUtils mIMEUtils;
    private IMEUtils.IMEHappenListneer mIMEHappen = new IMEUtils.IMEHappenListneer() {
        @Override
        public void onSoftKeyboardHappen(boolean isShow, int imeHeight, int freeHeight) {
            if (isShow) {
                mFooterImg.setVisibility(View.INVISIBLE);
            } else {
                mFooterImg.setVisibility(View.VISIBLE);
            }
            // The lift is the keyboard height minus four fifths of the bind-server view's height,
            // so with a 600 keyboard and a 100 view the form rises by 600 - 80 = 520.
            if (imeHeight != 0) {
                imeHeight = imeHeight - findViewById(R.id.bindServer).getMeasuredHeight() * 4 / 5;
                mLoginLayout.onIMEShow(imeHeight);
                // Rising is animated only on KitKat and later, while hiding always animates back
                // to height 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAnimaLayout.animaTo(imeHeight);
                }
            } else {
                mAnimaLayout.animaTo(imeHeight);
            }
            mLoginLayout.setIMEShow(isShow);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        mMode = getIntent().getIntExtra("mode", MODE_LOGIN_NORMAL);
        String toast = getIntent().getStringExtra("toast");
        if (toast != null)
            Toast.makeText(mAct, toast, Toast.LENGTH_SHORT).show();
        mIMEUtils = new IMEUtils(this);
        mIMEUtils.setOnIMEHappenListener(mIMEHappen);
        mLoginLayout = (LoginLayout) findViewById(R.id.login_layout);
        mUserName = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.passwword);

        // The footer is found by position as the second child of the login layout's parent, so the
        // child order in act_login matters.
        mFooterImg = ((ViewGroup) mLoginLayout.getParent()).getChildAt(1);

        mUserName.setText(Accout.getInstance().userName);

        mAnimaLayout = (AllAnimaHeightLinearLayout) findViewById(R.id.anima);
        mAnimaLayout.setBackgroundColor(Color.RED);
    }

    private void tipsBindServer() {
        DialogUtils.showSimpleCheckDialog(mAct, DialogUtils.ColorStyle.GREEN, "提示", "当前没有绑定任何服务器，是否立即前往？", null, new DialogUtils.DialogResult() {

            @Override
            public void onDialogResult(Object result) {
                startActivity(new Intent(mAct, BindServerActivity.class));
            }
        });
    }

    public void login(View view) {
        String u = mUserName.getText().toString();
        String p = mPassword.getText().toString();

        // Blank or whitespace-only fields are rejected, but non-blank values are passed on
        // untrimmed.
        if ("".equals(u.trim()) || "".equals(p.trim())) {
            Toast.makeText(mAct, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Utils.hideSoftKeyboard(mAct);

        // DO LOGIN
        if (!Config.CONFIG_LOAD_SUCCESS) {
            tipsBindServer();
        } else {
            // The dialog is kept in a field so either listener callback can dismiss it.
            mDialog = new WaitingDialog(mAct);
            mDialog.start();

            new LoginManager(mListener).login(u, p);
        }
    }

    private LoginManager.LoginListener mListener = new LoginManager.LoginListener() {

        @Override
        public void onLoginSuccess() {
            Utils.onLogin();
            ELog.d(TAG, "onLoginSuccess   " + User.getInstance().id + "   " + User.getInstance().IMTic);
            // The account save is queued on the worker thread rather than run inside this
            // callback.
            WorkerThreadManager.getInstance().postOnWorker(AccoutManager.getInstance().getSaveActionRunnable());
            // In add-account mode every tracked activity, including this one, is finished before
            // MainActivity starts fresh.
            if (mMode == MODE_LOGIN_ADD_ACCOUT) {
                APP.getInstance().exitsAllActivity();
            }
            dismissWaitingDialogIfNeed();
            Intent intent = new Intent(mAct, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void beforeChangeAccout() {
            // Called by LoginManager before it switches accounts; only in add-account mode is
            // logoutNotClearInfo run on the current session first.
            if (mMode == MODE_LOGIN_ADD_ACCOUT) {
                Utils.logoutNotClearInfo();
            }
        }

        @Override
        public void onLoginFailure(LoginManager lm, String msg, int code) {
            ELog.e(TAG, "onLoginFailure: ----------" + msg + "   " + code);
            dismissWaitingDialogIfNeed();
            // Showing the error is left to the same LoginManager instance that reported the
            // failure.
            lm.processErrorCode(mAct);
        }
    };

    /**
     * The field is cleared after dismissing, so a second call does nothing.
     */
    public void dismissWaitingDialogIfNeed() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void bindServer(View view) {
        startActivity(new Intent(mAct, BindServerActivity.class));
    }
}
