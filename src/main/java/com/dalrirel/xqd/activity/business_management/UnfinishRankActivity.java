/*
 * Shows the activity_unfinish_rank layout under a fixed title with a back button; it loads and
 * keeps no data.
 */
package com.dalrirel.xqd.activity.business_management;

import android.os.Bundle;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;

public class UnfinishRankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unfinish_rank);
        setTitle("挂单排行");
        setSupportBack(true);
    }
}
