/*
 * Changes the user's password from a form holding the old password, a new password and its repeat.
 * save validates locally, then sends the old and new values to the edit-password endpoint with a
 * waiting dialog attached. The screen finishes only when the server reports success.
 */
package com.dalrirel.xqd.ui.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.im.utils.XmppUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import okhttp3.Headers;

public class EditPasswordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_pwd);
        setSupportBack(true);
        setTitle("修改密码");
    }

    public void save(View view) {
        EditText originPwdEt = (EditText) findViewById(R.id.origin_pwd);
        EditText newPwd1 = (EditText) findViewById(R.id.new_password);
        EditText newPwd2 = (EditText) findViewById(R.id.password_again);

        final String origin = originPwdEt.getText().toString();
        String nPwd1 = newPwd1.getText().toString();
        String nPwd2 = newPwd2.getText().toString();

        // Checks run in order and stop at the first failure with a toast: old password empty,
        // either new field empty, then the new fields differing.
        if (XmppUtils.isNullorEmpty(origin)) {
            Toast.makeText(mAct, "请输入原密码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (XmppUtils.isNullorEmpty(nPwd1) || XmppUtils.isNullorEmpty(nPwd2)) {
            Toast.makeText(mAct, "请输入新密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The comparison is exact and case-sensitive, so "Abc" against "abc" is rejected.
        if (!nPwd1.equals(nPwd2)) {
            Toast.makeText(mAct, "两次输入的密码不相同", Toast.LENGTH_SHORT).show();
            return;
        }

        final String pwd = nPwd1;

        // A reply with success false and a network failure show the same message and keep the form
        // open for another try.
        SimpleRequest request = new SimpleRequest(URL.getEditPasswordUrl(), new ObjectCallback<Status>(Status.class) {
            @Override
            public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
                if (result.success) {
                    Toast.makeText(mAct, "修改密码成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(mAct, "修改密码失败，请重新尝试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "修改密码失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });

        // The old and new passwords are sent as key-value pairs; the repeat field serves only the
        // local check.
        request.addPostKeyValue("oldPwd", origin);
        request.addPostKeyValue("newPwd", pwd);
        // The waiting dialog follows the request's start and end.
        request.setRequestStatusListener(new WaitingDialog(mAct));

        new HTTP(false).execute(request);
    }
}
