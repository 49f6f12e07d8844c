/*
 * Lets the user add temporary tasks to an existing plan and submit the whole task list. The plan
 * and its saved tasks arrive in the launching Intent. setData reads them, and setViews then shows
 * the saved tasks first as locked rows where only the weight can be changed; the user can then
 * append new editable rows. Every row's ExtraPlan is kept in tasks in display order, while holders
 * keeps the input views of user-added rows only, each pointing at its position in tasks.
 * Submitting checks that weights total exactly 100 and that each added row is filled in, copies
 * the inputs into the ExtraPlans, posts them all as JSON and finishes with RESULT_OK on success.
 */
package com.dalrirel.xqd.activity.business_management;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.bean.ExtraPlan;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.bean.TempTaskSend;
import com.dalrirel.xqd.rubbish.bean.PlanDetail;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.activity.CreatePlanActivity;
import com.dalrirel.xqd.ui.myzone.bean.AbsPlan;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.TimeDialog;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.ExtendRotateWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

public class CreateTempTaskActivity extends BaseActivity {
    public static final String KEY_MODE = "mode";
    public static final String KEY_PLAN_DETAIL = "plan_detail";
    public static final int REQUEST_CODE_SELECT_SUPERVISOR = 0;
    public static final int REQUEST_CODE_SELECT_PARTNER = 1;
    public static final int MODE_SUPERIOR = 1;
    public static final int MODE_SELF = 2;
    private AnimaHeightLinearLayout llQualitative;
    /**
     * One ExtraPlan per displayed row, saved tasks first and then user-added ones;
     * ViewHolder.index and the item view tags are positions in this list.
     */
    private List<ExtraPlan> tasks;
    private TextView tvTitle;
    private TextView tvTotalWeight;
    /**
     * Mode read from the Intent (0 if absent), passed on to each user-added ExtraPlan.
     */
    private int mode;
    private PlanDetail planDetail;
    private List<TempTask> tempTasks;
    private Plan plan;
    /**
     * Holds input views of user-added rows only; saved rows never get a holder, so
     * checkAndSetTasks neither checks nor overwrites them.
     */
    private List<ViewHolder> holders;
    /**
     * The plan owner's id; on submit, a user-added row whose checker id equals it is rejected.
     */
    private int pubId;
    private String startDate;
    private String endDate;
    private InputMethodManager inputMethodManager;
    private TextView tvTaskCycle;
    private String planCycleStr;
    private int planId;
    /**
     * Kept so it can be made unclickable while a submit is being checked or sent, and clickable
     * again afterward.
     */
    private TextView tvCommit;

    /**
     * Only user-added rows get this listener, and they sit after all saved rows, so removing one
     * never shifts a saved row's index tag. Holder indices above the removed one move down by one
     * so each still points at its own ExtraPlan: removing index 2 of four rows drops the holder at
     * 2 and turns 3 into 2.
     */
    private AbsPlan.PlanDeleteListener itemDelListener = new AbsPlan.PlanDeleteListener() {
        @Override
        public void onDelete(AbsPlan plan) {
            int i = tasks.indexOf(plan);
            if (i != -1) {
                // When the first row is removed and another remains, the row that becomes first
                // has its first child hidden.
                if (i == 0 && tasks.size() > 1) {
                    ((AnimaHeightLinearLayout)
                            tasks.get(1).mItemView.getChildAt(0)).hide();
                }
                tasks.remove(i);
                // keep the input holders aligned with the remaining tasks
                for (int j = holders.size() - 1; j >= 0; j--) {
                    ViewHolder holder = holders.get(j);
                    if (holder.index == i) {
                        holders.remove(j);
                    } else if (holder.index > i) {
                        holder.index--;
                    }
                }
                updateTaskTitle();
            }
            // Runs even when the plan is not in the list, so the shown total always matches the
            // current rows.
            updateWeight();
        }
    };

    /**
     * Shows the row count in the section title, or the bare title when there are no rows.
     */
    private void updateTaskTitle() {
        if (tasks.isEmpty())
            tvTitle.setText("临时任务");
        else
            tvTitle.setText("临时任务 (" + tasks.size() + ")");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data must be loaded first, because setViews reads planCycleStr and tempTasks.
        setData();
        setViews();
    }

    private void setData() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mHttp = new HTTP(false);
        tasks = new ArrayList<>();
        tempTasks = new ArrayList<>();
        holders = new ArrayList<>();
        Intent intent = getIntent();
        mode = intent.getIntExtra(KEY_MODE, 0);
        // The launching Intent must carry a PlanDetail with a header; the rest of setData reads
        // fields from both.
        planDetail = (PlanDetail) intent.getSerializableExtra(KEY_PLAN_DETAIL);
        plan = planDetail.header;
        pubId = plan.userId;
        startDate = plan.startDate;
        endDate = plan.endDate;
        // Dates are split on '-' and parts 1 and 2 are used as month and day, so both dates need
        // at least three dash-separated parts, as in yyyy-MM-dd.
        String[] s1 = plan.startDate.split("-");
        String[] s2 = plan.endDate.split("-");
        // Builds the read-only cycle label from the sequence number, the cycle type text picked by
        // planCycle, and the month and day of the start and end dates.
        final String planCycle = String.format(Locale.CHINESE, "第%d%s %s月%s日~%s月%s日",
                plan.seq, CreatePlanActivity.TYPE_TXT[plan.planCycle], s1[1], s1[2], s2[1], s2[2]);
        this.planCycleStr = planCycle;
        planId = plan.id;
        List<TempTask> tasks = planDetail.task;
        if (tasks != null && !tasks.isEmpty()) {
            this.tempTasks.addAll(tasks);
        }
    }

    private void setViews() {
        setContentView(R.layout.activity_create_temp_task);

        setSupportBack(true);
        setTitle("临时任务");
        tvCommit = setSupportRightTxt(true, "提交", Color.parseColor("#0bb90a"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled before anything else so a second tap cannot submit twice. It is
                        // re-enabled here when the checks fail, and otherwise by the request
                        // callbacks.
                        tvCommit.setClickable(false);
                        if (checkAndSetTasks()) {
                            commitTasks();
                        } else {
                            tvCommit.setClickable(true);
                        }
                    }
                });
        llQualitative = (AnimaHeightLinearLayout) findViewById(R.id.dx_content);
        tvTitle = (TextView) findViewById(R.id.dx_title);
        tvTotalWeight = (TextView) findViewById(R.id.total_weight);
        tvTaskCycle = (TextView) findViewById(R.id.select_time);
        tvTaskCycle.setText(planCycleStr);
        llQualitative.setDefaultStatus(true);
        findViewById(R.id.dx_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideItemContainer(v);
            }
        });
        findViewById(R.id.add_dx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem();
            }
        });
        // Saved tasks are added in order with index i, which equals their position in the
        // still-empty tasks list; their weights are summed here to give the first total.
        if (!tempTasks.isEmpty()) {
            int totalWeight = 0;
            for (int i = 0; i < tempTasks.size(); i++) {
                TempTask task = tempTasks.get(i);
                totalWeight += task.getWeight();
                addTaskIntoGroup(task, i);
            }
            tvTotalWeight.setText(String.valueOf(totalWeight));
        }
    }

    /**
     * Returns true only when the weights sum to exactly 100 and every user-added row passes its
     * checks. On the first failing field it shows a toast and returns false, and ExtraPlans of
     * rows checked before it keep the values already copied in.
     */
    private boolean checkAndSetTasks() {
        if (getWeightLeft() != 0) {
            Toast.makeText(this, "提示：所有计划权数之和必须等于100！", Toast.LENGTH_LONG).show();
        } else if (tasks.isEmpty()) {
            Toast.makeText(mAct, "你还没有创建任何计划！", Toast.LENGTH_LONG).show();
        } else {
            // Each holder's inputs are copied into the ExtraPlan at holder.index; saved rows keep
            // the values they were loaded with.
            for (ViewHolder holder : holders) {
                ExtraPlan extraPlan = tasks.get(holder.index);
                String name = holder.etDes.getText().toString();
                if (name.trim().isEmpty()) {
                    Toast.makeText(this, "工作描述不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                extraPlan.setName(name);
                String estimateDate = holder.tvDeadLine.getText().toString();
                if (estimateDate.trim().isEmpty()) {
                    Toast.makeText(this, "完成时间不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                extraPlan.setEstimateDate(estimateDate);
                String checkUserName = holder.tvSupervisor.getText().toString();
                if (checkUserName.trim().isEmpty()) {
                    Toast.makeText(this, "检查人不能为空", Toast.LENGTH_SHORT).show();
                    return false;
                }
                extraPlan.setCheckUserName(checkUserName);
                // The tag holds the checker id, which addItem seeds with 0; the comparison with
                // the int pubId unboxes it.
                Integer checkUserId = (Integer) holder.tvSupervisor.getTag();
                if (checkUserId == pubId) {
                    Toast.makeText(this, "无效的检查人", Toast.LENGTH_SHORT).show();
                    return false;
                }
                extraPlan.setCheckUserId(checkUserId);

                // Weight and partner are copied without a blank check, and the partner id comes
                // from its tag, which addItem seeds with 0.
                String weight = holder.tvWeight.getText().toString();
                extraPlan.setWeight(weight);

                extraPlan.setCooperationName(holder.tvPartner.getText().toString());
                extraPlan.setCooperationId((Integer) holder.tvPartner.getTag());
            }
            return true;
        }
        return false;
    }

    /**
     * Renders one saved task as a row whose description, deadline, checker and partner are locked,
     * so only the weight stays editable, then appends its ExtraPlan to tasks. index must equal the
     * row's position in tasks, because the weight dialog finds the ExtraPlan through the item
     * view's tag. Saved rows get no delete listener and no ViewHolder.
     */
    private void addTaskIntoGroup(TempTask task, int index) {
        final ExtraPlan extraPlan = new ExtraPlan();
        extraPlan.setCompleteStatus(task.getCompleteStatus());
        extraPlan.setWeight(String.valueOf(task.getWeight()));
        extraPlan.setEstimateDate(task.getEstimateDate());
        extraPlan.setCheckUserId(task.getCheckUserId());
        extraPlan.setId(task.getId());
        extraPlan.setCheckUserName(task.getCheckUserName());
        extraPlan.setPlanType(4);
        extraPlan.setCooperationId(task.getCooperationId());
        extraPlan.setCooperationName(task.getCooperationName());
        extraPlan.setName(task.getName());

        final AnimaHeightLinearLayout itemView = (AnimaHeightLinearLayout)
                getLayoutInflater().inflate(R.layout.item_create_dxplan, null);
        itemView.setTag(index);
        itemView.findViewById(R.id.del_ico).setVisibility(View.GONE);
        final EditText etDes = (EditText) itemView.findViewById(R.id.describe_input);
        final TextView tvDeadLine = (TextView) itemView.findViewById(R.id.complete_input);
        final TextView tvSupervisor = (TextView) itemView.findViewById(R.id.jiancharen_input);
        final TextView tvPartner = (TextView) itemView.findViewById(R.id.peiheren_input);
        final TextView tvWeight = (TextView) itemView.findViewById(R.id.quanshu_input);
        etDes.setText(task.getName());
        tvDeadLine.setText(task.getEstimateDate());
        tvSupervisor.setText(task.getCheckUserName());
        tvPartner.setText(task.getCooperationName());
        tvWeight.setText(String.valueOf(task.getWeight()));
        extraPlan.init(this, llQualitative, itemView);
        etDes.setEnabled(false);
        tvDeadLine.setClickable(false);
        tvSupervisor.setClickable(false);
        tvPartner.setClickable(false);
        extraPlan.setEditTextClickListener(new ExtraPlan.OnEditTextClickListener() {
            @Override
            public void onClick(int id) {
                switch (id) {
                    case R.id.quanshu_input:
                        hideKeyboard();
                        // The upper bound is the unassigned weight plus this row's own, so the row
                        // can take all the free weight: if rows total 80 and this one holds 20, 20
                        // is left and max is 40. A current weight of 0 preselects 5, and a max of
                        // 0 or less is raised to 5.
                        int max = getWeightLeft() + extraPlan.getWeidht();
                        int select = extraPlan.getWeidht();
                        if (select == 0) select = 5;
                        if (max <= 0) max = 5;
                        DialogUtils.showQuanZhongSelectDialog(mAct, false, max, select, new DialogUtils.DialogResult() {
                            @Override
                            public void onDialogResult(Object result) {
                                ((TextView) itemView.findViewById(R.id.quanshu_input)).setText(result.toString());
                                // The picked value is also written into the ExtraPlan, so the
                                // total recomputed next already includes it.
                                tasks.get((int) itemView.getTag()).setWeight(result.toString());
                                updateWeight();
                            }
                        });
                        break;
                }
            }

        });
        extraPlan.setOnWeightChangeListener(new ExtraPlan.OnWeightChangeListener() {
            @Override
            public void onChange() {
                updateWeight();
            }
        });
        extraPlan.addPlan();
        tasks.add(extraPlan);
        updateTaskTitle();
    }

    /**
     * Sends every row, saved and user-added, in one TempTaskSend whose header carries only the
     * plan id. Each ExtraPlan's fields are copied into a TaskBean with plan type 4, and the bean
     * is serialised with fastjson.
     */
    private void commitTasks() {
        TempTaskSend beanSend = new TempTaskSend();
        TempTaskSend.HeaderBean headerBean = new TempTaskSend.HeaderBean();
        headerBean.setId(planId);
        beanSend.setHeader(headerBean);
        List<TempTaskSend.TaskBean> taskBeans = new ArrayList<>();
        TempTaskSend.TaskBean taskBean;
        for (ExtraPlan task : tasks) {
            taskBean = new TempTaskSend.TaskBean();
            taskBean.setCompleteStatus(task.getCompleteStatus());
            taskBean.setWeight(String.valueOf(task.getWeight()));
            taskBean.setEstimateDate(task.getEstimateDate());
            taskBean.setCheckUserId(task.getCheckUserId());
            taskBean.setId(task.getId());
            taskBean.setCheckUserName(task.getCheckUserName());
            taskBean.setPlanType(4);
            taskBean.setCooperationId(task.getCooperationId());
            taskBean.setCooperationName(task.getCooperationName());
            taskBean.setName(task.getName());
            taskBeans.add(taskBean);
        }
        beanSend.setTask(taskBeans);
        // A WaitingDialog goes along with the request. Both callbacks make the submit button
        // clickable again, and only a reply with success set ends the activity with RESULT_OK.
        SimpleRequest request = new SimpleRequest(URL.getCommitTempTaskUrl(),
                JSON.toJSONString(beanSend), new ObjectCallback<Status>(Status.class) {
            @Override
            public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
                tvCommit.setClickable(true);
                if (result.success) {
                    Toast.makeText(mAct, "提交成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A reply that arrives but is not successful shows the server's message and
                    // leaves the screen open.
                    Toast.makeText(mAct, "提交失败" + result.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                tvCommit.setClickable(true);
                Toast.makeText(mAct, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }, new WaitingDialog(this));
        mHttp.execute(request);
    }

    /**
     * Appends a blank editable row only when weight is left and the last row is filled in. With no
     * weight left it just shows a toast; if the last row is unfilled, that row shakes instead.
     */
    private void addItem() {
        if (getWeightLeft() <= 0) {
            Toast.makeText(mAct, "剩余权数不足，无法继续创建计划", Toast.LENGTH_LONG).show();
        } else if (canAdd(tasks)) {
            final ExtraPlan extraPlan = new ExtraPlan();
            extraPlan.setMode(mode);
            extraPlan.setPlanType(4);
            extraPlan.setCompleteStatus(0);

            final AnimaHeightLinearLayout itemView = (AnimaHeightLinearLayout)
                    getLayoutInflater().inflate(R.layout.item_create_dxplan, null);

            // tasks.size() here is the position the ExtraPlan takes when it is added below, so the
            // holder's index points at it.
            ViewHolder holder = new ViewHolder(itemView, tasks.size());
            holders.add(holder);

            extraPlan.init(this, llQualitative, itemView);

            // Seeds both person id tags with 0; checkAndSetTasks reads these as the ids unless
            // they are replaced.
            itemView.findViewById(R.id.peiheren_input).setTag(0);
            itemView.findViewById(R.id.jiancharen_input).setTag(0);
            extraPlan.setEditTextClickListener(new ExtraPlan.OnEditTextClickListener() {
                @Override
                public void onClick(int id) {
                    switch (id) {
                        case R.id.complete_input:
                            hideKeyboard();
                            // The deadline is limited to the plan's start and end dates. The
                            // dialog returns year, month and day parts, which are joined with '-'
                            // into the field.
                            TimeDialog.showWeekCompleteTimeSelect(mAct, false, startDate, endDate, new DialogUtils.DialogResult() {
                            @Override
                            public void onDialogResult(Object result) {
                                String[] time = (String[]) result;
                                ((TextView) itemView.findViewById(R.id.complete_input))
                                        .setText(time[0] + "-" + time[1] + "-" + time[2]);
                                }
                            });
                            break;
                        case R.id.quanshu_input:
                            hideKeyboard();
                            // Same bound as for saved rows: the free weight plus this row's own,
                            // with 5 as the default pick and as the floor.
                            int max = getWeightLeft() + extraPlan.getWeidht();
                            int select = extraPlan.getWeidht();
                            if (select == 0) select = 5;
                            if (max <= 0) max = 5;
                            DialogUtils.showQuanZhongSelectDialog(mAct, false, max, select, new DialogUtils.DialogResult() {
                                @Override
                                public void onDialogResult(Object result) {
                                    ((TextView) itemView.findViewById(R.id.quanshu_input))
                                            .setText(result.toString());
                                    updateWeight();
                                }
                            });
                            break;
                    }
                }

            });
            extraPlan.setOnWeightChangeListener(new ExtraPlan.OnWeightChangeListener() {
                @Override
                public void onChange() {
                    updateWeight();
                }
            });
            extraPlan.setPlanDeleteListener(itemDelListener);

            extraPlan.addPlan();
            tasks.add(extraPlan);
            updateTaskTitle();
        } else if (!tasks.isEmpty()) {
            tasks.get(tasks.size() - 1).shake();
        }
    }

    /**
     * Only asks to hide the soft keyboard while the input method is active, using the window token
     * of the rows container.
     */
    private void hideKeyboard() {
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(llQualitative.getApplicationWindowToken(), 0);
        }
    }

    /**
     * True for an empty list; otherwise true only when ExtraPlan.isEmpty says the last row is not
     * empty.
     */
    public boolean canAdd(List<ExtraPlan> plans) {
        return plans.isEmpty() || !plans.get(plans.size() - 1).isEmpty();
    }

    /**
     * Goes negative if the rows total more than 100; addItem treats zero or less as no weight
     * left.
     */
    private int getWeightLeft() {
        return 100 - getTotalWeight();
    }


    /**
     * Adds up each row's numeric weight as reported by getWeidht.
     */
    public int getTotalWeight() {
        int i = 0;
        for (AbsPlan p : tasks) {
            i += p.getWeidht();
        }
        return i;
    }

    /**
     * Toggles the rows container, calling extend on the arrow when hiding and close when showing.
     */
    private void showOrHideItemContainer(View v) {
        AnimaHeightLinearLayout container = llQualitative;
        if (container.isShow()) {
            ((ExtendRotateWidget) v.findViewById(R.id.arrows)).extend();
            container.hide();
        } else {
            ((ExtendRotateWidget) v.findViewById(R.id.arrows)).close();
            container.show();
        }
    }

    /**
     * Equals the total weight, since getWeightLeft is 100 minus that total.
     */
    private void updateWeight() {
        tvTotalWeight.setText(String.valueOf(100 - getWeightLeft()));
    }

    /**
     * Input views of one user-added row. index is that row's position in tasks and goes down by
     * one when itemDelListener removes an earlier row.
     */
    private class ViewHolder {
        private final EditText etDes;
        private final TextView tvDeadLine;
        private final TextView tvSupervisor;
        private final TextView tvPartner;
        private final TextView tvWeight;
        private int index;

        public ViewHolder(View itemView, int index) {
            etDes = (EditText) itemView.findViewById(R.id.describe_input);
            tvDeadLine = (TextView) itemView.findViewById(R.id.complete_input);
            tvSupervisor = (TextView) itemView.findViewById(R.id.jiancharen_input);
            tvPartner = (TextView) itemView.findViewById(R.id.peiheren_input);
            tvWeight = (TextView) itemView.findViewById(R.id.quanshu_input);
            this.index = index;
        }
    }
}
