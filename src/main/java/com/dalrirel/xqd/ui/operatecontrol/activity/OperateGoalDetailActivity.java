/*
 * Shows one goal's detail. It reads the OperateGloaInfo passed under "info", titles the screen
 * from it and loads the detail by its id through LayoutHappen. On success the result fills a pager
 * adapter whose pages are linked to the tab strip, and the header fills the name and year labels.
 * An unsuccessful answer or a failed request shows a LayoutHappen empty message.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.operatecontrol.adapter.OperateGoalDetailPagerAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaInfo;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.widget.TabScrollView;

import okhttp3.Headers;

public class OperateGoalDetailActivity extends BaseActivity {
    private TextView mName;
    private TextView mYear;
    private TabScrollView mTabScrollView;
    private ViewPager mViewPager;
    private HTTP mHttp = new HTTP(false);
    private OperateGoalDetailPagerAdapter mAdapter;
    private LayoutHappen mLayoutHappen;

    private ObjectCallback<OperateGloaDetail> mCallback = new ObjectCallback<OperateGloaDetail>(OperateGloaDetail.class) {

        @Override
        public void onSuccess(Headers headers, OperateGloaDetail result, boolean isCache,
                Object... extra) {
            if (result.success) {
                mAdapter.setData(result);
                // The adapter is attached only after it holds the data, and the tab strip is
                // linked only after the pager has its adapter.
                mViewPager.setAdapter(mAdapter);
                mTabScrollView.setViewPager(mViewPager);
                // targetType 0 shows the fixed company label; any other value shows the header's
                // referenceName.
                if (result.header.targetType == 0) {
                    mName.setText("公司目标");
                } else {
                    mName.setText(result.header.referenceName);
                }
                mYear.setText(result.header.year + "年");
            } else {
                mLayoutHappen.setEmpty(true, "暂无数据");
            }
        }

        @Override
        public void onFailure(Exception e) {
            mLayoutHappen.setEmpty(true, "请求数据失败，点击重新尝试");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_operate_goal_detail);
        setSupportBack(true);
        mName = (TextView) findViewById(R.id.name);
        mYear = (TextView) findViewById(R.id.year);
        mAdapter = new OperateGoalDetailPagerAdapter(getFragmentManager(), mAct);
        mTabScrollView = (TabScrollView) findViewById(R.id.tabscrollview);
        mTabScrollView.setTabState(TabScrollView.TabState.BOTTOM);
        mTabScrollView.setItemWidthMode(true);
        mTabScrollView.setTabZIndexAbove(true);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side alive. The 10 dp page margin is converted with the
        // screen density, so a density of 3 gives 30 px.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin((int) (Config.DENSITY * 10));
        // The caller must supply "info", as OperateGoalActivity does; without it, getDetailTile is
        // called on null and throws.
        OperateGloaInfo info = (OperateGloaInfo) getIntent().getSerializableExtra("info");
        setTitle(info.getDetailTile());
        SimpleRequest request = new SimpleRequest(URL.getOperateGoalDetailUrl(info.id), mCallback);
        mLayoutHappen = new LayoutHappen(mHttp, request, this).run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
    }
}
