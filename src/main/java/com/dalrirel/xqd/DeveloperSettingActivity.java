/*
 * Screen that shows the developer-settings layout with back navigation enabled and a fixed title.
 */
package com.dalrirel.xqd;

import android.os.Bundle;

import com.dalrirel.xqd.base.BaseActivity;

public class DeveloperSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_developer_setting);
        setSupportBack(true);
        setTitle("开发者选项");
    }
}
