/*
 * Logs a user in over HTTP and, on success, updates the shared user, cookie and account state and
 * logs into XMPP. loginWithHost stores the credentials and sends the request; mCallback handles
 * the response and reports to the LoginListener. processErrorCode reads the last stored response,
 * so it is meant for use after a failure has been reported.
 */
package com.dalrirel.xqd.base;

import android.content.Context;
import android.widget.Toast;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.Accout;
import com.dalrirel.base.core.CookiesManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.xqd.ui.more.AppUpdateUtils;
import com.dalrirel.xqd.utils.Utils;

import okhttp3.Headers;

public class LoginManager {
    private LoginListener mListener;
    private HTTP mHttp = new HTTP(false);
    private User mUser;
    private String mUserName;
    private String mPassword;
    /**
     * mUser keeps the last parsed response so that processErrorCode can read its msg and code.
     */
    private ObjectCallback<User> mCallback = new ObjectCallback<User>(User.class) {
        @Override
        public void onSuccess(Headers headers, User result, boolean isCache, Object... extra) {
            mUser = result;
            String cookies = headers.get("Set-Cookie");
            // Success needs both result.success and a Set-Cookie header; otherwise the listener
            // gets an empty error string and the response code.
            if (result.success && cookies != null) {
                // Called before the shared singletons are overwritten, so the listener still sees
                // the old account.
                mListener.beforeChangeAccout();
                User.getInstance().set(result);
                CookiesManager.getInstance().save(cookies);
                // Stores the username and password from the most recent loginWithHost call.
                Accout.getInstance().set(new Accout(mUserName, mPassword, true));

                String id = String.valueOf(result.id);
                // The XMPP object is bound to this callback for the login calls and unbound
                // straight afterwards.
                IXmpp xmpp = XmppHelper.getInstance().bindObject(this);
                xmpp.onConfinChange();
                xmpp.login(id, result.IMTic, null);
                XmppHelper.getInstance().unbindObject(this);

                mListener.onLoginSuccess();
            } else {
                mListener.onLoginFailure(LoginManager.this, "", result.code);
            }
            mUser = result;
        }

        @Override
        public void onFailure(Exception e) {
            ELog.printException(e);
            // The code is 0 when no response has been parsed; otherwise mUser may hold the
            // response from an earlier attempt.
            mListener.onLoginFailure(LoginManager.this, e.toString(), mUser == null ? 0 : mUser.code);
        }
    };

    public LoginManager(LoginListener l) {
        mListener = l;
    }

    public void login(String u, String p) {
        loginWithHost(Config.HOST, u, p);
    }

    public void loginWithConfig(Config.SimpleConfig config, String u, String p) {
        loginWithHost(config.HOST, u, p);
    }

    public void loginWithHost(String host, String u, String p) {
        mUserName = u;
        mPassword = p;
        // The login URL carries the host, the username and the app version name; the password goes
        // as a POST field.
        SimpleRequest request = new SimpleRequest(URL.getLoginUrl(host, u, Utils.getVersionName()), mCallback, false);
        request.addPostKeyValue("password", p);
        request.setUserCookies(false);
        mHttp.execute(request);
    }

    public void processErrorCode(Context ctx) {
        // No response was received, so a generic try-again-later message is shown.
        if (mUser == null) {
            Toast.makeText(ctx, "登入失败，请稍后重新尝试", Toast.LENGTH_SHORT).show();
        } else {
            // Concatenating with an empty string shows "null" rather than throwing when msg is
            // null.
            Toast.makeText(ctx, "" + mUser.msg, Toast.LENGTH_SHORT).show();
            // Code 1 additionally starts an app update check.
            if (mUser.code == 1) {
                AppUpdateUtils util = new AppUpdateUtils(ctx);
                util.checkUpdate();
            }
        }
    }

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailure(LoginManager manager, String error, int code);

        void beforeChangeAccout();
    }
}
