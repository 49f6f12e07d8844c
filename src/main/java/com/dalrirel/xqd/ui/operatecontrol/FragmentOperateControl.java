/*
 * Builds the operations-control home screen: a grid of nine business tiles under an app bar, all
 * served by one click listener. The listener switches on the tapped view's id. Some tiles open a
 * native activity. Others open WebViewActivity with a WebBrowseBundle holding a title and a URL
 * built from Config.HOST, some of which carry the current user's id. The smart-report tile first
 * asks the server for its URL through httpClient, and biCallback opens the web view with the
 * returned address or shows a toast on failure. executeEnterAnim holds a cached slide-in animation
 * for the grid.
 */
package com.dalrirel.xqd.ui.operatecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestCallback;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.bean.BiUrlResponse;
import com.dalrirel.xqd.ui.myzone.activity.RanklistActivity;
import com.dalrirel.xqd.ui.operatecontrol.activity.OperateGoalActivity;
import com.dalrirel.xqd.ui.operatecontrol.activity.PlanControlActvity;
import com.dalrirel.xqd.ui.operatecontrol.activity.ProjectManageActivity;
import com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.widget.AppBar;
import com.dalrirel.xqd.widget.AvgGridlayout;

import okhttp3.Headers;

public class FragmentOperateControl extends BaseFragment {

    private static final String TAG = "FragmentOperateControl";

    /**
     * Created in onCreateView; in this class it is used only for the smart-report URL lookup.
     */
    private HTTP httpClient;

    /**
     * Custom components
     */
    private AppBar mAppBar;

    /**
     * Property Animations
     */
    private View vAnim;
    /**
     * Built on the first executeEnterAnim call and then reused, so its offset is fixed from that
     * first call.
     */
    private Animation animEnter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fgm_main_operate_control, container, false);

        AvgGridlayout avg = (AvgGridlayout) view.findViewById(R.id.avggridlayout);
        // Spacing between grid cells, 0.7dp converted to pixels for the current screen density.
        avg.setSpan(UnitUtils.dp2px(0.7f));
        mAppBar = (AppBar) view.findViewById(R.id.appbar);
        mAppBar.setTitle(R.string.operatecontrol);

        // Every tile shares mClick; a new tile needs both a listener here and a matching case in
        // the switch.
        view.findViewById(R.id.rl_business_goal).setOnClickListener(mClick);
        view.findViewById(R.id.rl_business_panel).setOnClickListener(mClick);
        view.findViewById(R.id.rl_business_manage).setOnClickListener(mClick);
        view.findViewById(R.id.rl_work_performance).setOnClickListener(mClick);
        view.findViewById(R.id.rl_project_management).setOnClickListener(mClick);
        view.findViewById(R.id.rl_smart_report).setOnClickListener(mClick);
        view.findViewById(R.id.rl_business_analysis).setOnClickListener(mClick);
        view.findViewById(R.id.rl_alarm).setOnClickListener(mClick);
        view.findViewById(R.id.rl_plan_monitor).setOnClickListener(mClick);
        // A new client is made each time the view is created, so a recreated view gets a fresh
        // one.
        httpClient = new HTTP(false);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void executeEnterAnim() {

        // The grid is looked up once and cached; getView() must be non-null, so this may only run
        // after onCreateView.
        if (vAnim == null)
            vAnim = getView().findViewById(R.id.avggridlayout);

        if (animEnter == null) {
            // The grid moves from one full grid height below its final position up to its resting
            // place; the height is read when the animation is first built.
            animEnter = new TranslateAnimation(0, 0, vAnim.getHeight(),0);
            // 300 ms with an accelerating interpolator, so the slide speeds up as it reaches its
            // final position.
            animEnter.setDuration(300);
            animEnter.setInterpolator(new AccelerateInterpolator());
        }

        vAnim.startAnimation(animEnter);
    }

    /**
     * 点击事件
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each case opens exactly one screen; the dashboard, analysis, alarm and monitor cases
            // open web pages, and the goal, plan, project and performance cases open native
            // activities.
            switch (v.getId()) {
                case R.id.rl_business_goal: {
                    // 经营目标
                    Intent intent = new Intent(act(), OperateGoalActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.rl_business_panel: {
                    // 经营仪表盘
                    Intent intent = new Intent(act(), WebViewActivity.class);
                    // The dashboard URL adds the current user's id as the id query parameter, so
                    // the page is built for that user.
                    WebBrowseBundle wbb = new WebBrowseBundle("经营仪表", Config.HOST + "/dalrirel/mobileMeter/controller/meterView?id=" + User.getInstance().id);
                    intent.putExtra("WebBrowseBundle", wbb);
                    startActivity(intent);
                }
                break;
                case R.id.rl_business_manage: {
                    // 计划管控
                    startActivity(new Intent(act(), PlanControlActvity.class));
                }
                break;
                case R.id.rl_business_analysis: {
                    // 经营分析
                    Intent intent = new Intent(act(), WebViewActivity.class);
                    WebBrowseBundle wbb = new WebBrowseBundle("经营分析", Config.HOST + "/dalrirel/operateAnalysisController/selectTargetItemForMoble");
                    intent.putExtra("WebBrowseBundle", wbb);
                    startActivity(intent);
                }
                break;
                case R.id.rl_project_management: {
                    // 项目管理
                    startActivity(new Intent(act(), ProjectManageActivity.class));
                }
                break;
                case R.id.rl_work_performance: {
                    // 工作绩效
                    startActivity(new Intent(act(), RanklistActivity.class));
                    break;
                }
                // The smart report cannot be opened right away: its address comes from a server
                // call keyed by the user's id, and the screen opens in biCallback.
                case R.id.rl_smart_report: {
                    // 智能报表
                    SimpleRequest request = new SimpleRequest(
                            Config.HOST + "/dalrirel/ws/bi/mtloginbi?userId=" + User.getInstance().id,
                            biCallback,
                            false
                    );
                    // The request is asynchronous; nothing opens here, and repeated taps send
                    // repeated requests.
                    httpClient.execute(request);

                    break;
                }
                case R.id.rl_alarm:{
                    // 管理预警
                    Intent alarm = new Intent(act(), WebViewActivity.class);
                    WebBrowseBundle b = new WebBrowseBundle("管理预警", Config.HOST + "/dalrirel/managerWarningController/managerWarning");
                    alarm.putExtra("WebBrowseBundle", b);
                    startActivity(alarm);
                    break;
                }
                case R.id.rl_plan_monitor:{
                    // 计划监控
                    Intent monitor = new Intent(act(), WebViewActivity.class);
                    WebBrowseBundle mb = new WebBrowseBundle("计划监控", Config.HOST + "/dalrirel/mobilePlanController/planMonitor");
                    monitor.putExtra("WebBrowseBundle", mb);
                    startActivity(monitor);
                    break;
                }
            }
        }
    };

    /**
     * On success the server-given URL is wrapped in a bundle titled for the smart report and shown
     * in WebViewActivity, just like the fixed-URL tiles.
     */
    private RequestCallback<BiUrlResponse> biCallback = new ObjectCallback<BiUrlResponse>(BiUrlResponse.class) {
        @Override
        public void onSuccess(Headers headers, BiUrlResponse result, boolean isCache, Object... extra) {
            // 智能报表
            Intent intent = new Intent(act(), WebViewActivity.class);
            WebBrowseBundle wbb = new WebBrowseBundle("智能报表", result.getUrl());
            intent.putExtra("WebBrowseBundle", wbb);
            startActivity(intent);
        }

        @Override
        public void onFailure(Exception e) {
            // A failed lookup opens nothing and only shows a short toast asking the user to retry.
            Toast.makeText(getActivity(), "无法获取智能报表地址,请重试", Toast.LENGTH_SHORT).show();
        }
    };

}
