/*
 * Screen for choosing the server configuration. It lists the configs saved under "sevrlist" and
 * applies one when tapped. Footers let the user add a server by QR scan or, when
 * Config.CONFIG_LOAD_SUCCESS is false, fall back on the default config. mConfigs is the list that
 * gets saved, so each change goes to both it and the adapter before saving. A scan returns through
 * onActivityResult, which applies the scanned config, saves the list and closes the screen.
 */
package com.dalrirel.xqd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.FileUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.qrscan.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class BindServerActivity extends BaseActivity {

    private ListView                mLv;
    private BindServerAdapter       mAdapter;
    private List<Config.SimpleConfig> mConfigs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind_server);
        setSupportBack(true);
        setTitle("绑定服务器");
        mAdapter = new BindServerAdapter(mAct);
        mConfigs = FileUtils.getArrayObject("sevrlist", Config.SimpleConfig.class);
        // When nothing is stored, the load yields null; an empty list keeps the add calls below
        // working.
        if (mConfigs == null) {
            mConfigs = new ArrayList<Config.SimpleConfig>();
        }
        mAdapter.addData(mConfigs);
        mLv = (ListView) findViewById(R.id.lv);
        // Footers are added before setAdapter. Passing false for isSelectable keeps item clicks
        // off them, so their own click listener handles taps.
        mLv.addFooterView(createAndInitFooter(), null, false);
        if (!Config.CONFIG_LOAD_SUCCESS) {
            mLv.addFooterView(createUserDefaultFooter(), null, false);
        }
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(mItemClick);
    }

    public View createAndInitFooter() {
        View view = getLayoutInflater().inflate(R.layout.footer_add_server, null, false);
        view.setOnClickListener(mClick);
        return view;
    }

    public View createUserDefaultFooter() {
        View view = getLayoutInflater().inflate(R.layout.footer_use_default_server, null, false);
        view.setOnClickListener(mClick);
        return view;
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header views are added, so position indexes the adapter directly.
            Config.SimpleConfig sc = mAdapter.getItem(position);
            Config.apply(sc);
            // Redrawing lets the adapter move the current-server marker to the config just
            // applied.
            mAdapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener    mClick     = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both footers share this listener, so each footer layout's root view must carry the
            // add_server or use_default id for its case to match.
            switch (v.getId()) {
                case R.id.add_server:
                    // 10086 is the request code that onActivityResult checks for.
                    startActivityForResult(new Intent(mAct, CaptureActivity.class), 10086);
                    break;
                case R.id.use_default:
                    Config.loadDefaultConfig(mAct);
                    Config.SimpleConfig sc = Config.SimpleConfig.fromCurrentConfig();
                    mConfigs.add(sc);
                    mAdapter.addData(sc);
                    // Hiding the footer stops the default config from being added twice on this
                    // screen.
                    v.setVisibility(View.GONE);
                    FileUtils.saveObject(mConfigs, "sevrlist");
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            Config.SimpleConfig sc = (Config.SimpleConfig) data.getSerializableExtra("config");
            Config.apply(sc);
            // contains uses equals, so an equal existing entry is removed and re-added at the end
            // rather than duplicated.
            if (mConfigs.contains(sc)) {
                mConfigs.remove(sc);
                mConfigs.add(sc);
                mAdapter.update(sc);
            } else {
                mConfigs.add(sc);
                mAdapter.update(sc);
            }
            FileUtils.saveObject(mConfigs, "sevrlist");
            finish();
        }
    }
}
