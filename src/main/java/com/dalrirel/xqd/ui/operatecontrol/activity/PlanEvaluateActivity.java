/*
 * Shows one plan for evaluation: it loads the plan detail from the server and lists plan items,
 * temporary tasks and progress comments through EvaluatePlanAdapter. It also recomputes a total
 * score in the header whenever an item, task, weight or accident changes. The detail request's
 * success callback sets mPlanDetail, the ratios, the adapter and the header views, and
 * updateScore, the click handlers and makeData all read these afterwards. Scoring dialogs write
 * their results straight into the PlanItem and TempTask objects the adapter holds, then call
 * updateScore. Submitting checks weights and completion first, then posts the whole evaluation as
 * JSON.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.db.PersonDB;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestCallback;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.activity.business_management.CreateTempTaskActivity;
import com.dalrirel.xqd.activity.business_management.EditWeightActivity;
import com.dalrirel.xqd.adapter.EvaluatePlanAdapter;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.bean.CommitPlanProgressCommentResponse;
import com.dalrirel.xqd.bean.PlanProgressItem;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.bean.WeightReturn;
import com.dalrirel.xqd.rubbish.bean.EvaluateSubmit;
import com.dalrirel.xqd.rubbish.bean.PJPlanDetail;
import com.dalrirel.xqd.rubbish.bean.RewardItem;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.utils.DLWorkUtil;
import com.dalrirel.xqd.utils.IMEUtils;
import com.dalrirel.xqd.utils.KeyboardUtils;
import com.dalrirel.xqd.utils.TimeUitl;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.ExtendRotateWidget;
import com.dalrirel.xqd.widget.Space;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * Evaluation screen for one plan; it expects a Serializable Plan under the "plan" extra and
 * returns RESULT_OK after a successful submit or discard, or after a temp task is created.
 */
public class PlanEvaluateActivity extends BaseActivity {
    private static final String TAG = "PlanEvaluateActivity";
    /**
     * Client shared by the detail load, the submit and the discard requests; comments go through
     * their own HTTP instance in commitComment.
     */
    private HTTP mHttp = new HTTP(true);

    private LinearLayout llFooter;
    private ListView mLv;
    private Plan mPlan;

    private View mHeaderView;
    private View mFooterView;

    /**
     * Server detail for the plan; it stays null until the detail request succeeds, and every score
     * and submit path reads it.
     */
    private PJPlanDetail mPlanDetail;

    private EvaluatePlanAdapter adapter;
    private AnimaHeightLinearLayout mExtendLayout;// 奖励条目详情弹出层
    private ExtendRotateWidget mExtendRotate;
    private TextView mTotalScore;

    private LayoutHappen mLayoutHappen;
    /**
     * Only the latest safety and the latest complaint accident are kept here, each replacing an
     * earlier one of its type. Their score holds the negated deduction, and a score of 0 marks a
     * SERIOUS level.
     */
    private EvaluateSubmit.AccidentItem mSafetyItem;
    private EvaluateSubmit.AccidentItem mComplaintItem;

    private TextView mJobScore;// 工作绩效
    /**
     * Task score row in the header; it stays null when taskRatio is 0, because updateHeader then
     * never creates it.
     */
    private TextView tvPlanScore;
    /**
     * Same list as mPlanDetail.task, read by getTaskScore.
     */
    private List<TempTask> tempTasks;
    /**
     * Percent shares of the task and plan-item scores in the total: 0 and 100 when the plan has no
     * tasks, otherwise taken from planTaskScoreRatio.
     */
    private int taskRatio;
    private int planRatio;
    private static final int REQUEST_CODE_NEW_TASK = 0;
    private static final int REQUEST_CODE_EDIT_WEIGHT = 1;

    /**
     * Pixel sizes converted once from dp, used by the rows and dividers built in
     * createHeaderScrollItemWithText.
     */
    private int leftMargin = UnitUtils.dp2px(40);
    private int rifhtMargin = UnitUtils.dp2px(15);
    private int cutHeight = UnitUtils.dp2px(0.5f);
    private int padding = UnitUtils.dp2px(13);
    private View rlComment;
    private EditText etComment;
    private Button btnComment;
    private IMEUtils imeUtils;
    /**
     * Text of the comment being sent, kept so the success callback can show it locally; it is
     * cleared after success.
     */
    private String comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plan_evaluate);
        setSupportBack(true);
        // mClick is assigned by a field initializer, which runs before onCreate, so it is already
        // non-null here although it is declared further down.
        setSupportRight(true, R.drawable.selector_abandon, mClick);

        // A missing "plan" extra leaves mPlan null, and the title line right after throws
        // NullPointerException.
        mPlan = (Plan) getIntent().getSerializableExtra("plan");
        setTitle(mPlan.userName + "计划评价");

        imeUtils = new IMEUtils(this);
        // Whenever the keyboard closes, by any means, the comment bar collapses and the footer
        // returns, undoing what tv_add_comment does.
        imeUtils.setOnIMEHappenListener(new IMEUtils.IMEHappenListneer() {
            @Override
            public void onSoftKeyboardHappen(boolean isShow, int imeHeight, int freeHeight) {
                if (!isShow) {
                    rlComment.setVisibility(View.GONE);
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });
        mLv = (ListView) findViewById(R.id.lv);
        rlComment = findViewById(R.id.rl_comment);
        etComment = (EditText) findViewById(R.id.et_comment);
        btnComment = (Button) findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitComment();
            }
        });
        llFooter = (LinearLayout) findViewById(R.id.footer);

        // Cache is turned off so the detail is fetched from the server on each open; the request
        // is run by LayoutHappen together with the content_empty container.
        SimpleRequest request = new SimpleRequest(URL.getPJDetail(mPlan.id))
            .setRequestCallback(mRequestCallback)
            .setUseCache(false);

        mLayoutHappen = new LayoutHappen(mHttp, request, (ViewGroup) findViewById(R.id.content_empty)).run();
    }

    /**
     * On success it builds a progress entry locally from the signed-in User and the saved comment
     * text, marked as created now, instead of reloading the detail. It then clears both the input
     * box and the comment field.
     */
    private RequestCallback commitCommentCallback = new ObjectCallback<CommitPlanProgressCommentResponse>
        (CommitPlanProgressCommentResponse.class) {
        @Override
        public void onSuccess(Headers headers, CommitPlanProgressCommentResponse result, boolean
            isCache, Object... extra) {
            // 从user中取值构建对象
            if (result.isSuccess()) {
                User user = User.getInstance();
                PlanProgressItem item = new PlanProgressItem();
                item.setPortraitUrl(user.pictureUrl);
                item.setPhone(user.phone);
                item.setUserName(user.name);
                item.setDeptName(user.deptName);
                item.setCreateTimeString("现在");
                item.setContent(comment);
                adapter.updateCommentView(item);
                etComment.getText().clear();
                comment = "";
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(PlanEvaluateActivity.this, "评论提交失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Handles the plan detail; everything that needs mPlanDetail is set up here, so the evaluation
     * buttons and the item clicks are only wired after this runs.
     */
    private ObjectCallback<PJPlanDetail> mRequestCallback = new ObjectCallback<PJPlanDetail>(
        PJPlanDetail.class) {
        @Override
        public void onSuccess(Headers headers, PJPlanDetail result, boolean isCache, Object...
            extra) {
            mPlanDetail = result;

            // Without tasks, the whole score comes from plan items: planRatio 100 and taskRatio 0,
            // which also keeps the task row out of the header.
            if (result.task == null || result.task.isEmpty()) {
                planRatio = 100;
                taskRatio = 0;
            } else {
                PJPlanDetail.Ratio ratio = result.planTaskScoreRatio;
                planRatio = ratio.getPlanRatio();
                taskRatio = ratio.getTaskRatio();
            }

            // A plan that cannot be evaluated shows the server's reason through LayoutHappen, and
            // none of the list, header or evaluation buttons is set up.
            if (mPlanDetail.canNotEvaluate) {
                mLayoutHappen.setAlwaysHidle(mPlanDetail.reason);
            } else {
                setTargetIdsClickListener(mClick, R.id.tv_add_task, R.id.tv_commit_evaluation, R
                    .id.tv_edit_weight, R.id.tv_add_comment);

                // From here on mPlan is the server's header, not the Plan from the intent; the
                // header view, makeData and updateScore use this one.
                mPlan = mPlanDetail.header;

                // The header is added as non-selectable before setAdapter, which is why mItemClick
                // shifts positions by getHeaderViewsCount.
                mLv.addHeaderView(createAndInitHeader(), null, false);

                mLv.setOnItemClickListener(mItemClick);

                // 防止空指针
                if (result.dx == null) {
                    result.dx = new ArrayList<>();
                }
                if (result.dl == null) {
                    result.dl = new ArrayList<>();
                }
                if (result.lastUnfinished == null) {
                    result.lastUnfinished = new ArrayList<>();
                }
                // Rows appear in the order dl, then dx, then lastUnfinished.
                List<PlanItem> list = new ArrayList<>(result.dx.size() + result.dl.size());
                list.addAll(result.dl);
                list.addAll(result.dx);
                list.addAll(result.lastUnfinished);
                tempTasks = mPlanDetail.task;
                // Each progress comment gets a formatted time. When the local PersonDB has its
                // author, it also gets a portrait and phone; authors not found keep what the
                // server sent, and the helper is closed after the loop.
                List<PlanProgressItem> planProcesses = mPlan.planProcesses;
                if (planProcesses != null) {
                    PersonDB dbHelper = new PersonDB(PlanEvaluateActivity.this);
                    for (PlanProgressItem planProcess : planProcesses) {
                        planProcess.setCreateTimeString(TimeUitl.format(planProcess.getCreateTime()));
                        Person person = dbHelper.query(planProcess.getUserId());
                        if (person != null) {
                            planProcess.setPortraitUrl(person.pictureUrl);
                            planProcess.setPhone(person.phone);
                        }
                    }
                    dbHelper.onDestory();
                }
                adapter = new EvaluatePlanAdapter(PlanEvaluateActivity.this, list, tempTasks,
                    null, planProcesses);
                if (mPlanDetail.needShowAccdent) {
                    adapter.enableAddAccidentItem();// 设置添加舆情或者安全事故
                }

                mLv.setAdapter(adapter);
                // updateHeader must run before updateScore, because it creates mTotalScore,
                // mJobScore and tvPlanScore, which updateScore writes to.
                updateHeader();
                updateScore();
            }
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    /**
     * Rebuilds the expandable score breakdown from scratch; removeAllViews keeps repeated calls
     * from stacking rows. The order is a full-width divider, the job score, the task score when
     * taskRatio is nonzero, the weighted item when its name is not blank, then one row per reward,
     * each row after an inset divider.
     */
    private void updateHeader() {
        findViewById(R.id.complete).setVisibility(View.VISIBLE);
        findViewById(R.id.extend_detail).setOnClickListener(mClick);
        mTotalScore = (TextView) mHeaderView.findViewById(R.id.source);
        mExtendRotate = (ExtendRotateWidget) mHeaderView.findViewById(R.id.extendArrow);
        mExtendLayout = (AnimaHeightLinearLayout) mHeaderView.findViewById(R.id
            .reward_detail_layout);
        mExtendLayout.removeAllViews();

        // A bare divider; null text is fine because no TextView is made when addTextView is false.
        createHeaderScrollItemWithText(mExtendLayout, null, true, false);
        // Starts at 0 and is filled in by updateScore.
        mJobScore = createHeaderScrollItemWithText(mExtendLayout, "工作绩效 : 0", false, true);
        if (taskRatio != 0) {
            tvPlanScore = createHeaderScrollItemWithText(mExtendLayout, "任务绩效 : 0", true, true);
        }
        // 只有需要时才显示
        if (mPlanDetail.WeightedScoreItem != null && !"".equals(mPlanDetail
            .WeightedScoreItem.trim())) {
            createHeaderScrollItemWithText(mExtendLayout, mPlanDetail.WeightedScoreItem +
                " : " + mPlanDetail.weightValue, true, true);
        }

        if (mPlanDetail.userRewardScores != null) {
            for (RewardItem reward : mPlanDetail.userRewardScores) {
                createHeaderScrollItemWithText(mExtendLayout, reward.rewardItemsName + " : " +
                    reward.score, true, true);
            }
        }

    }

    /**
     * Adds an optional divider and an optional text row to parent, and returns the TextView, or
     * null when addTextView is false. A divider above text is inset by the same margins as the
     * text, while a divider on its own spans the full width.
     */
    private TextView createHeaderScrollItemWithText(ViewGroup parent, String txt, boolean
        hasTopLine, boolean addTextView) {

        if (hasTopLine) {
            Space space = new Space(mAct);
            space.setBackgroundColor(getResources().getColor(R.color.cut_line));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, cutHeight);
            params.leftMargin = addTextView ? leftMargin : 0;
            params.rightMargin = addTextView ? rifhtMargin : 0;
            parent.addView(space, params);
        }

        TextView view = null;
        if (addTextView) {
            view = new TextView(mAct);
            view.setText(txt);
            view.setTextColor(getResources().getColor(R.color.c666666));
            view.setTextSize(15);
            view.setPadding(0, padding, 0, padding);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = leftMargin;
            params.rightMargin = rifhtMargin;

            parent.addView(view, params);
        }

        return view;
    }

    /**
     * Inflates the footer layout, keeps it in mFooterView and routes its add_problem button to
     * mClick.
     */
    private View createAndInitFooter() {
        mFooterView = View.inflate(mAct, R.layout.footer_plan_evaluate, null);
        mFooterView.findViewById(R.id.add_problem).setOnClickListener(mClick);
        return mFooterView;
    }

    /**
     * Builds the list header with the title and time range of mPlan, which by this point holds the
     * server header.
     */
    private View createAndInitHeader() {
        mHeaderView = View.inflate(mAct, R.layout.header_plan_evaluate, null);
        ((TextView) mHeaderView.findViewById(R.id.title)).setText(mPlan.getTitle());
        ((TextView) mHeaderView.findViewById(R.id.subtitle)).setText(mPlan.getTimeRange());
        return mHeaderView;
    }

    /**
     * Maps a ListView position to an adapter index by subtracting the header count, so with one
     * header, position 3 is adapter item 2. Plan items and temp tasks open scoring dialogs; a null
     * item at the accident footer position opens the accident dialog instead.
     */
    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object obj = adapter.getItem(position - mLv.getHeaderViewsCount());
            if (obj instanceof PlanItem) {
                handlePlanItemClick((PlanItem) obj);
            } else if (obj instanceof TempTask) {
                // 处理任务点击事件
                handleTaskClick((TempTask) obj);
            }

            if (obj == null) {
                if (position - mLv.getHeaderViewsCount() == adapter.getAccidentFooterPosition()) {
                    String accidentItemName = null;

                    // The dialog is given the type already recorded, safety before complaint, or
                    // null when neither is.
                    if (mSafetyItem != null) {
                        accidentItemName = mSafetyItem.type;
                    } else if (mComplaintItem != null) {
                        accidentItemName = mComplaintItem.type;
                    }

                    DialogUtils.showAccidentDialog(mAct, accidentItemName, new DialogUtils.DialogResult() {
                        @Override
                        public void onDialogResult(Object result) {
                            EvaluateSubmit.AccidentItem item = (EvaluateSubmit.AccidentItem) result;

                            adapter.addAccident(item);
                            // Deductions come from accidentScoreModel: SLIGHT uses the slight key,
                            // any level other than SLIGHT and SERIOUS uses the general key, and
                            // SERIOUS stores 0. The value is negated, so a slight safety accident
                            // with savetySlightScore 5 stores -5, which updateScore adds to the
                            // total.
                            if (item.type.equals("SAFETY_MANAGEMENT")) {
                                mSafetyItem = item;

                                item.score = (item.level.equals("SERIOUS") ? 0 :
                                    mPlanDetail.accidentScoreModel.get(item.level.equals
                                        ("SLIGHT") ? "savetySlightScore" : "savetyGeneralScore").intValue());
                                item.score = -item.score;
                            } else {
                                mComplaintItem = item;

                                item.score = (item.level.equals("SERIOUS") ? 0
                                    : mPlanDetail.accidentScoreModel.get(item.level.equals
                                    ("SLIGHT") ? "complaintSlightScore" : "complaintGeneralScore").intValue());
                                item.score = -item.score;
                            }

                            updateScore();
                        }
                    });
                }
            }
        }
    };

    /**
     * Handles the header, footer and title-bar buttons; tv_commit_evaluation and right_txt share
     * the commit branch.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_add_task: // 添加任务
                    Intent intent = new Intent(PlanEvaluateActivity.this, CreateTempTaskActivity
                        .class);
                    // The whole plan detail goes to the task screen; if that screen returns
                    // RESULT_OK, onActivityResult finishes this one too.
                    intent.putExtra("mode", 1);
                    intent.putExtra("plan_detail", mPlanDetail);
                    startActivityForResult(intent, REQUEST_CODE_NEW_TASK);
                    break;
                case R.id.tv_commit_evaluation:
                case R.id.right_txt:
                    // 检查条目是否全部评估完成
                    if (!isAllWeightSet()) {
                        Toast.makeText(PlanEvaluateActivity.this, "有权数未设置,请设置", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (checkAllEvaluated()) {
                        EvaluateSubmit es = makeData();
                        // The body is the EvaluateSubmit from makeData serialized with fastjson
                        // and posted to the submit URL.
                        String post = JSON.toJSONString(es);

                        SimpleRequest sr = new SimpleRequest(URL.getSubmitEvaluatePlan(), post,
                            mSubmitCallback, new WaitingDialog(mAct));
                        mHttp.execute(sr);
                    } else {
                        Toast.makeText(mAct, "还有未评价条目，无法提交", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.tv_edit_weight:
                    Intent intent1 = new Intent(mAct, EditWeightActivity.class);
                    intent1.putExtra("data", mPlanDetail);
                    startActivityForResult(intent1, REQUEST_CODE_EDIT_WEIGHT);
                    break;
                case R.id.tv_add_comment:
                    // The footer hides while the comment bar is open; the IME listener set up in
                    // onCreate restores it when the keyboard closes.
                    llFooter.setVisibility(View.GONE);
                    rlComment.setVisibility(View.VISIBLE);
                    KeyboardUtils.showSoftInput(PlanEvaluateActivity.this, etComment);
                    break;

                case R.id.right_img:
                    // The plan is discarded only after the user confirms this dialog.
                    DialogUtils.showSimpleCheckDialog(
                        mAct,
                        DialogUtils.ColorStyle.ORIGIN,
                        "废弃计划",
                        "废弃计划后，本期计划将不可恢复且不可重新创建！是否确认废弃？",
                        null,
                        new DialogUtils.DialogResult() {
                            @Override
                            public void onDialogResult(Object result) {
                                discardExaminePlan();
                            }
                        });
                    break;

                case R.id.extend_detail:
                    // Toggles the breakdown and the arrow together so their states stay in step.
                    if (mExtendLayout.isShow()) {
                        mExtendLayout.hide();
                        mExtendRotate.close();
                    } else {
                        mExtendLayout.show();
                        mExtendRotate.extend();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * On success the caller gets RESULT_OK and this screen closes; a refused submit shows the
     * server's msg and keeps everything as entered.
     */
    private ObjectCallback<Status> mSubmitCallback = new ObjectCallback<Status>(Status.class) {
        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
            if (result.success) {
                Toast.makeText(mAct, "结果评价成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(mAct, "结果评价失败，" + result.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "结果评价失败，请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Opens the score picker with checkId -1 when the task is not yet evaluated, otherwise with
     * its current score. The picked Integer becomes the score and marks the task evaluated.
     */
    private void handleTaskClick(TempTask tempTask) {
        int checkId = tempTask.getEvaluateStatus() == 0 ? -1 : tempTask.getScore();

        DialogUtils.showCheckPJResultPopupWindow(mAct, checkId, new DialogUtils.DialogResult() {
            @Override
            public void onDialogResult(Object result) {
                tempTask.setScore((Integer) result);
                tempTask.setEvaluateStatus(1);
                adapter.notifyDataSetChanged();
                // 改变分数
                updateScore();
            }
        });
    }

    /**
     * Plan items with planType 1 are scored from an entered actual value; all other types pick a
     * score directly, as temp tasks do.
     */
    private void handlePlanItemClick(PlanItem item) {
        if (item == null) {
            return;
        }
        if (item.planType == 1) { // 带实际值的评分
            // The dismiss listener is set through DialogUtils for dialogs in general, so it clears
            // itself on the first dismiss and hides the keyboard the value input opened.
            DialogUtils.setDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DialogUtils.setDismissListener(null);
                    KeyboardUtils.hideSoftInput(PlanEvaluateActivity.this);
                }
            });

            DialogUtils.showPJDLPlanDialogWithDefault(mAct, item.actualValue, item.unit,
                new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object result) {
                        item.actualValue = (String) result;
                        item.evaluateStatus = 1;
                        // 计算分数
                        item.score = DLWorkUtil.getScore(Double.valueOf(item.targetValue),
                            Double.valueOf(item.baseValue), Double.valueOf(item.actualValue));
                        adapter.notifyDataSetChanged();
                        updateScore();
                    }
                });
        } else {
            int checkId = item.evaluateStatus == 0 ? -1 : item.score;
            DialogUtils.showCheckPJResultPopupWindow(mAct, checkId, new DialogUtils.DialogResult() {
                @Override
                public void onDialogResult(Object result) {
                    item.score = (Integer) result;
                    item.evaluateStatus = 1;
                    adapter.notifyDataSetChanged();
                    // 改变分数
                    updateScore();
                }
            });
        }
    }

    /**
     * Asks the server to discard the plan by mPlan.id, with a WaitingDialog as status listener.
     * Success returns RESULT_OK and closes the screen; failure leaves it open and shows a toast.
     */
    private void discardExaminePlan() {
        SimpleRequest request = new SimpleRequest(
            URL.getDiscardExaminePlan(mPlan.id),
            new ObjectCallback<Status>(Status.class) {
                @Override
                public void onSuccess(Headers headers, Status result, boolean isCache,
                                      Object... extra) {
                    if (result.success) {
                        Toast.makeText(mAct, "计划废弃成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(mAct, "计划废弃失败," + result, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Toast.makeText(mAct, "计划废弃失败,请重新尝试", Toast.LENGTH_SHORT).show();
                }
            });
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mHttp.execute(request);
    }

    /**
     * A created temp task ends this screen with RESULT_OK, while an edited weight set updates the
     * adapter's plan and task weights and rescores in place. Results other than RESULT_OK change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_NEW_TASK:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            case REQUEST_CODE_EDIT_WEIGHT:
                if (resultCode == RESULT_OK) {
                    // EditWeightActivity returns a WeightReturn under "weight_return" along with
                    // RESULT_OK.
                    WeightReturn weightReturn = (WeightReturn) data.getSerializableExtra("weight_return");
                    adapter.notifyWeightChange(weightReturn.getPlanWeightList(), weightReturn.getTaskWeightList());
                    updateScore();
                }
                break;
        }
    }

    /**
     * True when every plan item has a weight; temp tasks are not checked, and an empty list
     * passes.
     */
    private boolean isAllWeightSet() {
        for (PlanItem planItem : adapter.getPlanItemList()) {
            if (planItem.weight == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the submit body: the recorded accidents, one entry per plan item, then one entry per
     * temp task in the same planItems list, with the task id used as planDetailId. planType 1
     * items send their actualValue as a number instead of a score.
     */
    private EvaluateSubmit makeData() {
        EvaluateSubmit es = new EvaluateSubmit();
        es.planId = mPlan.id;
        es.planItems = new ArrayList<>();
        es.accidentItems = new ArrayList<>();

        if (mSafetyItem != null) {
            es.accidentItems.add(mSafetyItem);
        }

        if (mComplaintItem != null) {
            es.accidentItems.add(mComplaintItem);
        }

        for (int i = 0, len = adapter.getPlanItemList().size(); i < len; i++) {
            PlanItem item = adapter.getPlanItemList().get(i);
            EvaluateSubmit.Item i2 = new EvaluateSubmit.Item();
            i2.planDetailId = item.id;
            i2.weight = item.weight;
            if (item.planType == 1) {
                try {
                    // An actualValue that does not parse is caught here, and the entry is still
                    // added without actualValue being set.
                    i2.actualValue = Double.valueOf(item.actualValue);
                } catch (Exception e) {
                }
            } else {
                i2.score = item.score;
            }

            es.planItems.add(i2);
        }

        List<TempTask> tempTasks = adapter.getTempTaskList();
        for (int i = 0, len = tempTasks.size(); i < len; i++) {
            TempTask task = tempTasks.get(i);
            EvaluateSubmit.Item i2 = new EvaluateSubmit.Item();
            i2.planDetailId = task.getId();
            i2.weight = task.getWeight();
            i2.score = task.getScore();
            es.planItems.add(i2);
        }

        return es;
    }

    /**
     * Items with weight 0 need no evaluation. Weighted planType 1 items need an actualValue, and
     * other weighted items need a nonzero evaluateStatus. A weighted temp task blocks submission
     * only when its completeStatus is 2 and it is unevaluated.
     */
    private boolean checkAllEvaluated() {
        for (int i = 0, len = adapter.getPlanItemList().size(); i < len; i++) {
            PlanItem item = adapter.getPlanItemList().get(i);

            if (item.weight != 0 && ((item.planType != 1 && item.evaluateStatus == 0) ||
                (item.planType == 1 && item.actualValue == null))) {
                return false;
            }
        }

        for (int i = 0; i < adapter.getTempTaskList().size(); i++) {
            TempTask tempTask = adapter.getTempTaskList().get(i);
            if (tempTask.getWeight() != 0 && tempTask.getCompleteStatus() == 2 && tempTask
                .getEvaluateStatus() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Total = (job + task + rewardScore) * currentWeight / 100 + weightValue, followed by the
     * accident rules. For example, a plan-item score of 92 with planRatio 80 gives a job score of
     * 73.6, and a task score of 60 with taskRatio 20 gives 12. With rewardScore 2, currentWeight
     * 100 and weightValue 0, the total is 87.6.
     */
    private void updateScore() {
        float jobScore = getPlanScore() * planRatio * 1.0f / 100;
        float planScore = getTaskScore() * taskRatio * 1.0f / 100;

        float result = (jobScore + planScore + mPlanDetail.rewardScore) * mPlanDetail
            .currentWeight /
            100 + mPlanDetail.weightValue;

        // Accident deductions apply only when planCycle is nonzero; a slight safety deduction of
        // -5 would bring 87.6 down to 82.6.
        if (mPlan.planCycle != 0) {
            if (mSafetyItem != null) {
                result += mSafetyItem.score;
            }

            if (mComplaintItem != null) {
                result += mComplaintItem.score;
            }
        }

        // A zero-score accident, which is what a SERIOUS level stores, zeroes the total whatever
        // the plan cycle, and any negative total is clamped to 0.
        if (mSafetyItem != null && mSafetyItem.score == 0 || (mComplaintItem != null &&
            mComplaintItem.score == 0)) {
            result = 0;
        }

        if (result < 0) {
            result = 0;
        }

        // The total is shown unrounded, as the float's string form.
        mTotalScore.setText(String.valueOf(result));
        mJobScore.setText("工作绩效 : " + jobScore);
        // 任务绩效在有任务的时候才需要显示
        if (tvPlanScore != null) {
            tvPlanScore.setText("任务绩效 : " + planScore);
        }
    }

    /**
     * Sums weight * score / 5 per temp task in int arithmetic, truncating each term: weight 30
     * with score 4 gives 24, weight 25 with score 3 gives 15, total 39. A null task list gives 0.
     */
    private int getTaskScore() {
        int score = 0;
        if (tempTasks == null) {
            return score;
        } else {
            for (TempTask tempTask : tempTasks) {
                score += tempTask.getWeight() * tempTask.getScore() / 5;
            }
        }

        return score;
    }

    /**
     * The same weight * score / 5 sum over the adapter's plan items, skipping null weights; weight
     * 33 with score 4 adds 26 after 26.4 is truncated.
     */
    private int getPlanScore() {
        int score = 0;

        for (PlanItem item : adapter.getPlanItemList()) {
            Integer weight = item.weight;
            if (weight == null) {
                continue;
            }
            score += (item.weight * item.score / 5);
        }

        return score;
    }

    /**
     * Rejects blank text. Otherwise it hides the keyboard and sends planId and content as GET
     * parameters to the comment URL on a separate HTTP instance, leaving the text in comment for
     * commitCommentCallback.
     */
    private void commitComment() {
        comment = etComment.getText().toString();
        if (comment.trim().isEmpty()) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
        } else {
            KeyboardUtils.hideSoftInput(this, etComment);
            HTTP http = new HTTP(false);
            Map<String, String> params = new HashMap<>();
            params.put("planId", String.valueOf(mPlan.id));
            params.put("content", comment);
            http.request(URL.getAddPlanProgressCommentUrl(), "GET", params,
                commitCommentCallback);
        }
    }
}
