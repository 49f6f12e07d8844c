/*
 * Shows one project, fetched by the id passed in the intent, by filling the header fields and
 * building one row per sub-project; from here the user can follow up the whole project, nudge
 * single sub-projects and edit a sub-project's actual dates. onCreate starts the load, and
 * mDetailCallback stores the result in mProjectDetail before calling inflaterWithsData. That
 * method wires every row, every trace button and the right title button to the shared mClick
 * listener. Those views exist only after a successful load, so the handlers can rely on
 * mProjectDetail being set. After dates are submitted, refreshPage reloads the detail and rebuilds
 * the rows in place.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.operatecontrol.bean.ProjectDetail;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.Headers;

public class ProjectDetailActivity extends BaseActivity {

    private HTTP mHttp = new HTTP(false);

    /**
     * Latest detail from the server; null until the first successful load.
     */
    private ProjectDetail mProjectDetail;

    private LinearLayout mProjectLayout;
    private TextView mProjectName;
    private TextView mProjectId;
    private TextView mProjectLeader;
    private TextView mProjectTwoLeader;
    private TextView mProjectCycle;
    private TextView mProjectTime;
    private TextView mProjectMembers;
    private TextView mProjectInfo;

    /**
     * Kept only so onDestroy can release the loader started by the first load; reloads through
     * refreshPage with false leave it untouched.
     */
    private LayoutHappen mLayoutHappen;

    private ObjectCallback<ProjectDetail> mDetailCallback = new ObjectCallback<ProjectDetail>(ProjectDetail.class) {

        @Override
        public void onSuccess(Headers headers, ProjectDetail result, boolean isCache, Object... extra) {
            // Stored before the views are built because the row and button click handlers read it
            // later.
            mProjectDetail = result;
            inflaterWithsData(result);
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    private ObjectCallback<Status> mFollowUpCallback = new ObjectCallback<Status>(Status.class) {

        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
            if (result.success) {
                Toast.makeText(mAct, "追踪成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAct, "追踪失败," + result.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "追踪失败,请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * One listener serves three kinds of view, told apart by view id; sub-project rows and trace
     * buttons carry their SimpleProject as the view tag.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.right_txt:
                    // The right button is only added when the loaded header allows follow-up, so
                    // mProjectDetail is set by the time this runs.
                    mHttp.request(URL.getProjectFollowUpUrl(mProjectDetail.header.id), mFollowUpCallback,
                            new WaitingDialog(mAct));
                break;
                case R.id.trace:
                    ProjectDetail.SimpleProject sp = (ProjectDetail.SimpleProject) v.getTag();
                    doTrace(sp);
                break;
                case R.id.project_item:
                    // A new setter is chosen on each tap, so the server version is checked at
                    // click time.
                    getProjectTimeSetter().checkAndShowTimeInputDialog((ProjectDetail.SimpleProject) v.getTag());
                break;
            }
        }
    };
    /**
     * Sub-projects with a nudge pending or already accepted; doTrace skips any entry found here so
     * repeated taps send one request, and a failed or rejected reply removes the entry so the user
     * can try again.
     */
    private Set<ProjectDetail.SimpleProject> mAleardyTrack = new HashSet<ProjectDetail.SimpleProject>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_project_detail);

        setTitle("项目详情");
        setSupportBack(true);

        mProjectLayout = (LinearLayout) findViewById(R.id.project_layout);
        mProjectName = (TextView) findViewById(R.id.project_name);
        mProjectId = (TextView) findViewById(R.id.project_id);
        mProjectLeader = (TextView) findViewById(R.id.project_leader);
        mProjectTwoLeader = (TextView) findViewById(R.id.two_leader);
        mProjectCycle = (TextView) findViewById(R.id.project_cycle);
        mProjectTime = (TextView) findViewById(R.id.project_time);
        mProjectMembers = (TextView) findViewById(R.id.project_members);
        mProjectInfo = (TextView) findViewById(R.id.project_info);

        // -1 marks a missing extra; then nothing is requested and the screen stays empty.
        long projectId = getIntent().getLongExtra("projectId", -1);
        if (projectId != -1) {
            refreshPage(projectId, true);
        }
    }

    /**
     * The first load (layoutHappen true) goes through LayoutHappen, which is kept for cleanup;
     * reloads after a date change call mHttp.execute directly with the same callback.
     */
    private void refreshPage(long projectId, boolean layoutHappen) {
        SimpleRequest request = new SimpleRequest(URL.getProjectDetail(projectId), mDetailCallback);
        if (layoutHappen) {
            mLayoutHappen = new LayoutHappen(mHttp, request, this).run();
        } else {
            mHttp.execute(request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLayoutHappen != null) {
            mLayoutHappen.onDestory();
        }
    }

    /**
     * Sends one nudge request for a sub-project. It returns silently unless the detail is loaded
     * with header follow-up enabled, the status is 0, 1 or 3, and no request for it is pending or
     * already accepted. Unlike canTrace it does not check the sub-project's own isFollowUpMessage;
     * it is reached from trace buttons, which canTrace made visible.
     */
    private void doTrace(ProjectDetail.SimpleProject sp) {
        if (mProjectDetail == null || !mProjectDetail.header.isFollowUpMessage) {
            return;
        }

        if (!(sp.completeStatus == 0 || sp.completeStatus == 1 || sp.completeStatus == 3)) {
            return;
        }

        if (mAleardyTrack.contains(sp)) {
            return;
        }

        // Added before the request is sent so that a second tap during the wait is ignored.
        mAleardyTrack.add(sp);
        SimpleRequest request = new SimpleRequest(URL.getProjectTrackUrl(sp.id), new ObjectCallback<Status>(Status.class) {
            @Override
            public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
                if (result.success) {
                    Toast.makeText(mAct, "催办成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mAct, "催办失败," + result.msg, Toast.LENGTH_SHORT).show();
                    mAleardyTrack.remove(sp);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "催办失败,请重新尝试", Toast.LENGTH_SHORT).show();
                mAleardyTrack.remove(sp);
            }
        }, false);
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mHttp.execute(request);
    }

    /**
     * Decides whether a row shows its trace button: follow-up must be allowed on both the project
     * header and the sub-project, and the status must be 0, 1 or 3. For example, status 2 or 4
     * always hides the button.
     */
    private boolean canTrace(ProjectDetail result, ProjectDetail.SimpleProject sp) {
        return result.header.isFollowUpMessage && (sp.completeStatus == 0 || sp.completeStatus == 1 || sp.completeStatus == 3) && sp.isFollowUpMessage;
    }

    /**
     * Writes the header into the fixed views, then rebuilds the sub-project list from
     * result.detail.
     */
    private void inflaterWithsData(ProjectDetail result) {
        mProjectName.setText(result.header.name);
        mProjectId.setText(result.header.num);
        mProjectLeader.setText(result.header.leaderName);
        mProjectTwoLeader.setText(result.header.deputiesName);
        mProjectCycle.setText(String.format("%d天", result.header.days));
        mProjectTime.setText(String.format("%s~%s", result.header.startDate, result.header.endDate));
        mProjectMembers.setText(Utils.buildStringWithDH(result.members));
        mProjectInfo.setText(result.header.introduction);

        // Only projects open to follow-up get the right title button, which requests a follow-up
        // of the whole project.
        if (result.header.isFollowUpMessage) {
            setSupportRightTxt(true, "一键追踪", 0xFF0BB90A, mClick);
        }

        // Cleared first so a reload after a date change replaces the rows instead of adding a
        // second set.
        mProjectLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mAct);
        for (ProjectDetail.SimpleProject sp : result.detail) {
            // Inflated against the container with attachToRoot false so its layout params apply;
            // the row is attached by addView at the end of the loop.
            View view = inflater.inflate(R.layout.item_project_detail_info, mProjectLayout, false);
            view.setTag(sp);
            view.setOnClickListener(mClick);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView principal = (TextView) view.findViewById(R.id.principal);
            TextView plan_time = (TextView) view.findViewById(R.id.plan_time);
            TextView real_time = (TextView) view.findViewById(R.id.real_time);
            TextView plan_cycle = (TextView) view.findViewById(R.id.plan_cycle);
            TextView real_cycle = (TextView) view.findViewById(R.id.real_cycle);
            TextView trace = (TextView) view.findViewById(R.id.trace);
            TextView wait_start = (TextView) view.findViewById(R.id.wait_start);
            TextView progresstxt = (TextView) view.findViewById(R.id.progresstxt);
            ImageView progress = (ImageView) view.findViewById(R.id.progress);

            title.setText(String.format("%s %s", sp.serialNo, sp.name));
            principal.setText(String.format("负责人：%s", sp.managerName));
            plan_time.setText(String.format("计划起止时间：%s ~ %s",
                    transformTime(sp.estimateStartDate),
                    transformTime(sp.estimateEndDate)));
            real_time.setText(String.format("实际起止时间：%s ~ %s",
                    transformTime(sp.actualStartDate),
                    transformTime(sp.actualEndDate)));
            plan_cycle.setText(String.format("计划周期：%s天", sp.estimateDays));
            real_cycle.setText(String.format("实际周期：%s天", sp.actualDays));

            // Long titles are cut in the middle, so both the start and the end of the text stay
            // visible.
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            if (canTrace(result, sp)) {
                trace.setVisibility(View.VISIBLE);
                trace.setOnClickListener(mClick);
                // The tag lets the trace case in mClick find the sub-project.
                trace.setTag(sp);
            } else {
                trace.setVisibility(View.GONE);
            }

            // Status 0 shows only the waiting label; INVISIBLE rather than GONE keeps the row
            // height the same as rows that show a progress bar.
            if (sp.completeStatus == 0) {
                progresstxt.setVisibility(View.INVISIBLE);
                wait_start.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
            } else {
                progresstxt.setVisibility(View.VISIBLE);
                wait_start.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                // Statuses 1 and 2 share the green style, 3 uses the red style with an extra
                // suffix, and 4 the orange one. The percent sign is passed as an argument so the
                // format needs no escaping, and the cast truncates, e.g. 45.7 shows as 45%.
                switch (sp.completeStatus) {
                    case 1:
                    case 2:
                        progress.setBackgroundResource(R.drawable.bg_project_progress_green);
                        progresstxt.setTextColor(0xFF1AA187);
                        progresstxt.setText(String.format(Locale.CHINESE, "当前进度：%d%s", (int) sp.percentage,
                                "%"));
                    break;
                    case 3:
                        progress.setBackgroundResource(R.drawable.bg_project_progress_red);
                        progresstxt.setTextColor(0xFFED5564);
                        progresstxt.setText(String.format(Locale.CHINESE, "当前进度：%d%s (延迟)", (int) sp.percentage,
                                "%"));
                    break;
                    case 4:
                        progress.setBackgroundResource(R.drawable.bg_project_progress_origin);
                        progresstxt.setTextColor(0xFFF8AB59);
                        progresstxt.setText(String.format(Locale.CHINESE, "当前进度：%d%s", (int) sp.percentage,
                                "%"));
                    break;
                }
                // Clip drawable levels run from 0 to 10000, so multiplying by 100 maps a
                // percentage onto that range: 45.7 becomes level 4570 and 45.7% of the bar is
                // drawn.
                ClipDrawable progressDrawable = (ClipDrawable) progress.getBackground();
                if (progressDrawable != null) {
                    progressDrawable.setLevel((int) (sp.percentage * 100.0));
                }
            }

            mProjectLayout.addView(view);
        }
    }

    /**
     * Turns a dash-separated date into a slash-separated one without its first two characters,
     * e.g. yyyy-MM-dd becomes yy/MM/dd. A null or one-character input throws inside the try, and
     * an empty string is returned.
     */
    private String transformTime(String time) {
        String s = "";
        try {
            s = time.replace("-", "/").substring(2);
        } catch (Exception e) {
            ELog.printException(e);
        }
        return s;
    }

    /**
     * Behaviour of a sub-project row click, picked by getProjectTimeSetter from the server
     * version.
     */
    private interface ProjectTimeSetter {
        void checkAndShowTimeInputDialog(ProjectDetail.SimpleProject sp);
    }

    /**
     * Chosen for older servers; row clicks do nothing.
     */
    private class NoopProjectTimeSetter implements ProjectTimeSetter {
        @Override
        public void checkAndShowTimeInputDialog(ProjectDetail.SimpleProject sp) {

        }
    }

    /**
     * Chosen for newer servers: a row click may open the date dialog and submit the chosen dates.
     */
    private class DialogProjectTimeSetter extends NoopProjectTimeSetter {

        @Override
        public void checkAndShowTimeInputDialog(ProjectDetail.SimpleProject sp) {
            checkAndShowTimeInputDialogImp(sp);
        }

        /**
         * True when either actual date is still null or empty, the only case in which a plain
         * sub-project manager may fill them in.
         */
        private boolean hasNoInput(ProjectDetail.SimpleProject sp) {
            return Utils.isNullOrEmpty(sp.actualStartDate) || Utils.isNullOrEmpty(sp.actualEndDate);
        }

        /**
         * Only projects whose header status is 1 or 2 are editable. The project leader or deputy
         * may always open the dialog, and the dialog is told so; the sub-project's manager may
         * open it only while an actual date is missing; everyone else returns. For example, a
         * manager whose sub-project already has both dates gets no dialog.
         */
        private void checkAndShowTimeInputDialogImp(final ProjectDetail.SimpleProject sp) {
            User user = User.getInstance();
            if (!(mProjectDetail.header.status == 1 || mProjectDetail.header.status == 2)) {
                return;
            }

            boolean isDeputierOrLeader =
                    user.id == mProjectDetail.header.deputiesId ||
                            user.id == mProjectDetail.header.leaderId;
            if (!isDeputierOrLeader && user.id != sp.managerId)
                return;

            if (isDeputierOrLeader || (user.id == sp.managerId && hasNoInput(sp))) {
                // The dialog reports its choice as a String array with the start date at index 0
                // and the end date at index 1.
                DialogUtils.showProjectTimeSelectDialog(mAct, sp.actualStartDate, sp.actualEndDate, isDeputierOrLeader, new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object result) {
                        String[] time = (String[]) result;
                        submitProjectTime(time[0], time[1], sp);
                    }
                });
            }
        }


        /**
         * Posts the chosen dates with the sub-project id, bypassing the cache, and shows a waiting
         * dialog during the call; on success the page reloads without LayoutHappen so that the new
         * dates appear.
         */
        private void submitProjectTime(String start, String end, final ProjectDetail.SimpleProject sp) {
            SimpleRequest request = new SimpleRequest(URL.getUpdateProjectTime(), new ObjectCallback<Status>(Status.class) {
                @Override
                public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
                    if (result.success) {
                        Toast.makeText(mAct, "设置计划时间成功", Toast.LENGTH_SHORT).show();
                        if (mProjectDetail != null)
                            refreshPage(mProjectDetail.header.id, false);
                    } else {
                        Toast.makeText(mAct, "" + result.msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(mAct, "设置计划时间失败，请重新尝试", Toast.LENGTH_SHORT).show();
                }
            });
            request.setUseCache(false);
            request.setRequestMode("POST");
            request.setRequestStatusListener(new WaitingDialog(mAct));
            request.addPostKeyValue("actualStartDate", start);
            request.addPostKeyValue("actualEndDate", end);
            request.addPostKeyValue("id", String.valueOf(sp.id));
            mHttp.execute(request);
        }
    }

    // Only servers newer than 1.0.3 support editing the actual project times
    public ProjectTimeSetter getProjectTimeSetter() {
        if (checkTargetVersionGreaterThen(User.getInstance().serviceVersion, "1.0.3.1"))
            return new DialogProjectTimeSetter();
        return new NoopProjectTimeSetter();
    }

    /**
     * Compares the first three dot-separated parts as integers, returning true at the first part
     * where target is larger and false where it is smaller. Equal first three parts, a version
     * with fewer than three parts, or a null target all give false; in the last two cases the
     * exception is logged. For example, target 2.0.0 against source 1.9.9 returns true at the
     * first part.
     */
    public static boolean checkTargetVersionGreaterThen(String target, String source) {
        try {
            String[] targetParts = target.split("\\.");
            String[] sourceParts = source.split("\\.");
            for (int i = 0; i < 3; i++) {
                if (Utils.toInteger(targetParts[i]) > Utils.toInteger(sourceParts[i])) {
                    return true;
                }
                if (Utils.toInteger(targetParts[i]) < Utils.toInteger(sourceParts[i])) {
                    return false;
                }
            }
        } catch (Exception e) {
            ELog.printException(e);
        }

        return false;
    }
}
