/*
 * Shows the about screen and wires its update button to an update check through one lazily created
 * AppUpdateUtils.
 */
package com.dalrirel.xqd.ui.more;

import android.os.Bundle;
import android.view.View;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;

public class AboutMeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_me);
        setSupportBack(true);
        setTitle("关于我们");

        setTargetIdsClickListener(mClick, R.id.update);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getAppUpdateUtils().checkUpdate();
        }
    };
    private AppUpdateUtils mUtils;

    /**
     * Created on the first tap and then kept, so later taps reuse the update info it cached
     * instead of asking the server again.
     */
    private AppUpdateUtils getAppUpdateUtils() {
        if (mUtils == null) {
            mUtils = new AppUpdateUtils(mAct);
        }
        return mUtils;
    }
}
