/*
 * Builds the More tab: the current user's avatar, name and account, plus entries for the profile,
 * about, account management, cache clearing and settings. The view can be inflated ahead of time
 * through onConstruct, and onCreateView reuses it. Returning from the profile screen with
 * RESULT_OK reloads the avatar from User, as refreshUserIcon does on demand.
 */
package com.dalrirel.xqd.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.Accout;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.echat.activity.UserDetailActivity;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.widget.AppBar;

public class FragmentMore extends BaseFragment {

    private View mView;
    /**
     * Inflates with no parent so onCreateView can attach the view later. It also stores the
     * MainActivity that the settings entry uses to start its screen.
     */
    public FragmentMore onConstruct(MainActivity act) {
        mAct = act;
        mView = act.getLayoutInflater().inflate(R.layout.fgm_main_more, null, false);
        return this;
    }

    @Override
    public MainActivity act() {
        return (MainActivity) getActivity();
    }

    private MainActivity mAct;
    private HTTP mHttp = new HTTP();
    private static final int CHECK_UPDATE_USER_ICON = 1001;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the pre-inflated view when onConstruct ran, otherwise inflates one; texts and
        // listeners are set again on every call.
        View view = mView;
        if (view == null) {
            view = mView = inflater.inflate(R.layout.fgm_main_more, container, false);
        }
        mAppBar = (AppBar) view.findViewById(R.id.appbar);
        mAppBar.setTitle(R.string.more);

        ImageView userIco = (ImageView) view.findViewById(R.id.user_img);
        TextView user_name = (TextView) view.findViewById(R.id.user_name);
        TextView accout = (TextView) view.findViewById(R.id.accout);

        // The avatar is set only when a person record exists, while the name and account text are
        // always filled.
        Person person = User.getInstance().personTarget();
        if (person != null) {
            IMG.displayUserIco(person.pictureUrl, userIco);
        }
        user_name.setText(User.getInstance().name);
        accout.setText(String.format("账号：%s", Accout.getInstance().userName));

        setViewClick(mClick, view, R.id.user, R.id.about_me, R.id.accout_manager, R.id.clear_cache, R.id.setting);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the profile request code with RESULT_OK reloads the avatar; getView must not be
        // null here, since its result is used directly.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHECK_UPDATE_USER_ICON:
                    ImageView userIco = (ImageView) getView().findViewById(R.id.user_img);
                    IMG.displayUserIco(User.getInstance().pictureUrl, userIco);
                    break;
            }
        }
    }

    /**
     * Can be called from outside once the view exists; it reads pictureUrl from User rather than
     * from the person record used at creation.
     */
    public void refreshUserIcon() {
        ImageView userIco = (ImageView) getView().findViewById(R.id.user_img);
        IMG.displayUserIco(User.getInstance().pictureUrl, userIco);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user:
                    Intent intent = new Intent(act(), UserDetailActivity.class);
                    // The current person goes along so the profile screen can show it; the request
                    // code brings the result back to onActivityResult.
                    intent.putExtra("person", User.getInstance().personTarget());
                    startActivityForResult(intent, CHECK_UPDATE_USER_ICON);
                    break;
                case R.id.clear_cache:
                    Utils.clearCache(act());
                    break;
                case R.id.accout_manager:
                    startActivity(new Intent(act(), AccoutManagerActivity.class));
                    break;
                case R.id.setting:
                    startActivity(new Intent(mAct, SettingActivity.class));
                    break;
                case R.id.about_me:
                    startActivity(new Intent(act(), AboutMeActivity.class));
                    break;
            }
        }
    };

    private AppBar mAppBar;

    /**
     * Each id must be present under parent, because the lookup result is used without a check.
     */
    private void setViewClick(View.OnClickListener l, View parent, int... targetid) {
        for (int id : targetid) {
            parent.findViewById(id).setOnClickListener(l);
        }
    }
}
