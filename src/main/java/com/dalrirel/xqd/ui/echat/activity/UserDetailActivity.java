/*
 * Shows a colleague's profile passed in the intent and offers actions that depend on whose profile
 * it is. For any person, the user can dial their phone or start a chat, which closes this screen
 * and opens ChatActivity through the static chatWithPerson. On the user's own profile, they can
 * also change the password or pick a new picture. The picture flow goes from the popup menu to
 * PictureUtils (select or capture, with crop), then back through onActivityResult to an upload. A
 * successful upload updates the current user, the cached person entry and the saved account.
 */
package com.dalrirel.xqd.ui.echat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.AccoutManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.xqd.APP;
import com.dalrirel.xqd.LoginActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.rubbish.bean.UserIcoUpdate;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.ui.more.EditPasswordActivity;
import com.dalrirel.xqd.utils.PictureUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.SimplePopupMenu;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.io.File;
import java.util.Locale;

import okhttp3.Headers;

public class UserDetailActivity extends BaseActivity {

    /**
     * Read from the "person" extra and dereferenced at once in onCreate, so the caller must always
     * supply it.
     */
    private Person mPerson;
    private PictureUtils mPictureUtils = new PictureUtils();
    private HTTP mHttp = new HTTP(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_detail);
        setSupportBack(true);

        mPerson = (Person) getIntent().getSerializableExtra("person");
        setTitle(mPerson.name);
        ImageView img = (ImageView) findViewById(R.id.user_img);
        TextView name = (TextView) findViewById(R.id.name);
        TextView phone = (TextView) findViewById(R.id.phone);
        TextView number = (TextView) findViewById(R.id.number);
        TextView tposition = (TextView) findViewById(R.id.tposition);
        TextView dept = (TextView) findViewById(R.id.dept);
        IMG.displayUserIco(mPerson.pictureUrl, img);
        name.setText(mPerson.name);
        number.setText(String.format(Locale.CHINA, "工号：%s", mPerson.jobNumber));
        phone.setText("手机：" + mPerson.phone);
        tposition.setText("职位：" + mPerson.tpositionName);
        dept.setText(String.format("部门：%s", mPerson.deptName));

        // Dial and chat are wired for every profile. The own-profile controls are wired only in
        // the branch below.
        setTargetIdsClickListener(mClick, R.id.sendMessage, R.id.tel);

        // Matching the shown id with the logged-in user's id decides which action group becomes
        // visible and whether the password and picture buttons get listeners.
        if (mPerson.id == User.getInstance().id) {
            setTargetIdsVisible(View.VISIBLE, R.id.self_action, R.id.edit_ico);
            setTargetIdsClickListener(mClick, R.id.edit_pwd, R.id.edit_ico);
        } else {
            setTargetIdsVisible(View.VISIBLE, R.id.user_action);
        }

    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tel:
                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + mPerson.phone)));
                    break;
                case R.id.sendMessage:
                    // The result is set and finish is called before the chat starts. When a chat
                    // activity already exists, the start is posted on the clicked view with a 450
                    // ms delay. Otherwise it starts immediately.
                    setResult(RESULT_OK);
                    finish();
                    if (APP.getInstance().isChatActivityExit()) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatWithPerson(mPerson, mAct);
                            }
                        }, 450);
                    } else {
                        chatWithPerson(mPerson, mAct);
                    }

                    break;
                case R.id.edit_ico:
                    // The menu's choice comes back through mDialog below.
                    SimplePopupMenu.showUserPictureSelectDialog(mAct, mDialog);
                    break;
                case R.id.edit_pwd:
                    startActivity(new Intent(mAct, EditPasswordActivity.class));
                    break;
                case R.id.logout:
                    Utils.logout();
                    APP.getInstance().exitsAllActivity();
                    mAct.startActivity(new Intent(mAct, LoginActivity.class));
                    break;
            }
        }
    };

    private DialogUtils.DialogResult mDialog = new DialogUtils.DialogResult() {
        @Override
        public void onDialogResult(Object obj) {
            // The result must be an Integer. 0 means pick from the gallery, 1 means take a photo,
            // and any other value is ignored. Both choices clear earlier state and enable cropping
            // before launching.
            int action = (int) obj;

            switch (action) {
                case 0:
                    mPictureUtils.clear();
                    mPictureUtils.withCrop(mAct);
                    mPictureUtils.seletePhoto(mAct);
                    break;
                case 1:
                    mPictureUtils.clear();
                    mPictureUtils.withCrop(mAct);
                    mPictureUtils.takePicture(mAct);
                    break;
            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An upload happens only for an OK result that PictureUtils recognises as its own request
        // code. The produced file must also be non-null and exist on disk.
        if (resultCode == RESULT_OK && mPictureUtils.handleRequestCode(mAct, requestCode, data)) {
            File file = mPictureUtils.getFile();
            if (null != file && file.exists()) {
                updateUserIco(file);
            }

        }
    }

    /**
     * 上传头像
     */
    private void updateUserIco(final File imgFile) {
        // The upload URL is built from the image file's name, and the file is attached as the POST
        // body below. The WaitingDialog listens to the request's status.
        SimpleRequest request = new SimpleRequest(URL.getUserIconUpdateUrl(imgFile.getName()), new ObjectCallback<UserIcoUpdate>(UserIcoUpdate.class) {
            @Override
            public void onSuccess(Headers headers, UserIcoUpdate result, boolean isCache, Object... extras) {
                //更新自己  其他好友的头像就不能更新了
                if (result.success) {
                    ImageView img = (ImageView) findViewById(R.id.user_img);
                    User current = User.getInstance();
                    current.pictureUrl = result.user.pictureUrl;
                    // After the URL is changed in place, current.set(current) is called with the
                    // same instance.
                    current.set(current);
                    //每次更新头像特要更新缓存
                    Person p = PersonManager.getInstance().getTargetIdPerson(current.id);
                    p.pictureUrl = result.user.pictureUrl;
                    PersonManager.getInstance().updatePerson(p);
                    // The local file is shown first, then the new remote URL is displayed on the
                    // same view.
                    IMG.displayLocalImage(imgFile.getPath(), img);
                    IMG.displayUserIco(current.pictureUrl, img);
                    //把新的头像 保存到本地

                    AccoutManager.getInstance().saveAccoutWithCurrentConfig(mAct);
                    // After the account is saved, other screens showing the user's icon are told
                    // to refresh. RESULT_OK lets the caller know the picture changed.
                    DataRefreshUtils.refreshMoreUserIcon();
                    Toast.makeText(mAct, "修改头像成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);

                } else {
                    Toast.makeText(mAct, "修改头像失败，请重新尝试", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Exception e) {
                ELog.printException(e);
                Toast.makeText(mAct, "修改头像失败，请重新尝试", Toast.LENGTH_SHORT).show();


            }
        });
        request.setPostFile(imgFile.getAbsolutePath());
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mHttp.execute(request);

    }

    /**
     * Static, so other screens can open a chat with any Person. It hides the keyboard and builds a
     * SimpleConversation from the person's picture, name and phone.
     */
    public static void chatWithPerson(Person p, Activity act) {
        Utils.hideSoftKeyboard(act);
        SimpleConversation sc = new SimpleConversation();
        sc.ico = p.pictureUrl;
        sc.name = p.name;
        sc.phone = p.phone;
        // The XMPP jid is the person id, "@" and the configured server name. For id 42 that gives
        // "42@" followed by Config.IM_SERVER_NAME, and uid becomes "42". The type is a one-to-one
        // chat.
        sc.xsc = new XmppSimpleConversation();
        //设置聊天对象的jid   id@xmppserver  服务器地址
        sc.xsc.jid = p.id + "@" + Config.IM_SERVER_NAME;
        sc.xsc.uid = String.valueOf(p.id);
        sc.xsc.chatType = XmppMessage.ChatType.chat;
        Intent intent = new Intent(act, ChatActivity.class);
        // ChatActivity receives the conversation under the "conversation" extra.
        intent.putExtra("conversation", sc);
        act.startActivity(intent);
    }
}
