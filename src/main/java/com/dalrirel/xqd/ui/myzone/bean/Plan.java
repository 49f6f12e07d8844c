/*
 * Holds one work plan as a serializable record and turns its numeric cycle and status codes into
 * display text, a text color and a navigation target. The status constants index the parallel
 * STATUS, STATUS2 and COLORS arrays, so a status value picks its label and color by position.
 * gotoClickAction reads status to choose between editing the plan, which passes the whole object
 * in the Intent, and opening a detail screen by id. equals and hashCode use the id alone, and set
 * copies a chosen group of fields from another instance into this one.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import android.app.Activity;
import android.content.Intent;

import com.dalrirel.xqd.bean.PlanProgressItem;
import com.dalrirel.xqd.ui.myzone.activity.CreatePlanActivity;
import com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity;

import java.io.Serializable;
import java.util.List;

public class Plan implements Serializable {

    public static final int STATUS_DRAFT = 0;
    public static final int STATUS_NOT_APPROVE = 1;
    public static final int STATUS_SUPERIOR_DRAFT = 2;
    public static final int STATUS_APPROVED = 3;
    public static final int STATUS_NOT_EVALUATE = 4;
    public static final int STATUS_SEND_BACK = 5;
    public static final int STATUS_EVALUATED = 6;
    /**
     * Indexed by planCycle in getTitle; a planCycle of 3 never reaches this array because that
     * value takes the half-year branch.
     */
    public static final String[] CYCLE = new String[]{"周", "月", "季"};
    /**
     * Eight labels against seven status constants, so status 7 has a label here but no constant of
     * its own.
     */
    public static final String[] STATUS = new String[]{"草稿", "待审批", "待审批", "待提交工作结果", "待评价", "退回", "已评价", "已废弃"};
    public static final String[] STATUS2 = new String[]{"草稿，待提交计划", "待审批", "上级修改中", "待提交结果", "待评价", "被退回，待重新提交计划", "已评价", "已废弃"};
    public static final int RED = 0xFFED5564;
    public static final int YELLOW = 0xFFF8BE7F;
    public static final int BLUE = 0xFF1C83C6;
    public static final int GREED = 0xFF1AA187;
    /**
     * Seven entries, one fewer than STATUS, so getStatusTxtColor sends status 7 to the draft color
     * RED through its range check.
     */
    public static final int[] COLORS = new int[]{RED, YELLOW, YELLOW, RED, YELLOW, RED, GREED};
    public int id;
    public int deptId;
    public int userId;
    public float comprehensiveScore;
    public int score;
    public String dateDesc = "";
    public int dlNum;
    public int dxNum;
    public int lastUnfinishedNum;
    public int commitTaskCount;
    public List<PlanProgressItem> planProcesses;
    public String latestDate;
    public int planCycle;
    public int seq;
    public String startDate = "";
    public String endDate = "";
    public int status;
    public String userName = "";
    public String returnDescription = "";
    public int year;
    public boolean isNeedEvaluationCoordinationUser;

    public int totalNum;
    public int taskNum;
    public int completeCount;

    public int taskScore;

    public boolean isMinutesTask;

    /**
     * Example: planCycle 1 and seq 3 give "3月计划"; planCycle 3 with seq 0 gives "上半年工作计划", and any
     * other seq gives "下半年工作计划". A negative planCycle, or one above 3, yields an empty string.
     */
    public String getTitle() {
        if (planCycle < 0 || planCycle > CYCLE.length) {
            return "";
        } else {
            if (planCycle == 3) {
                String str = seq == 0 ? "上半年" : "下半年";
                return str + "工作计划";
            } else {
                return seq + CYCLE[planCycle] + "计划";
            }
        }
    }

    public String getTimeRange() {
        return " (" + startDate + " - " + endDate + ")";
    }

    /**
     * An out-of-range status gives an empty string; a sent-back plan gets its reason appended,
     * e.g. returnDescription "x" gives "退回(x)".
     */
    public String getStatus1() {
        if (status < 0 || status >= STATUS.length) {
            return "";
        }
        if (status == STATUS_SEND_BACK) {
            return STATUS[status] + "(" + returnDescription + ")";
        }
        return STATUS[status];
    }

    /**
     * Uses the same range check as getStatus1; STATUS2 has the same length, so every status that
     * passes has an entry.
     */
    public String getStatus2() {
        if (status < 0 || status >= STATUS.length) {
            return "";
        }
        return STATUS2[status];
    }

    public int getStatusTxtColor() {
        if (status < 0 || status >= COLORS.length) {
            return COLORS[STATUS_DRAFT];
        }
        return COLORS[status];
    }

    /**
     * Drafts and sent-back plans reopen CreatePlanActivity in the matching edit mode with this
     * object under "plan" and request code 10010. Every other status opens PlanDetailActivity by
     * id under request code 10086, so results come back under one of these two codes.
     */
    public void gotoClickAction(Activity activity) {
        if (status == STATUS_DRAFT) {
            Intent intent = new Intent(activity, CreatePlanActivity.class);
            intent.putExtra("mode", CreatePlanActivity.MODE_EDIT_DRAFT);
            intent.putExtra("plan", this);
            activity.startActivityForResult(intent, 10010);
        } else if (status == STATUS_SEND_BACK) {
            Intent intent = new Intent(activity, CreatePlanActivity.class);
            intent.putExtra("mode", CreatePlanActivity.MODE_EDIT_SENDBACK);
            intent.putExtra("plan", this);
            activity.startActivityForResult(intent, 10010);
        } else {
            Intent intent = new Intent(activity, PlanDetailActivity.class);
            intent.putExtra("my_plan", true);
            // True only while the plan is approved or awaiting evaluation (status 3 or 4).
            intent.putExtra("show_add_temp_task",
                    canAddTask(status));
            intent.putExtra("planId", id);
            activity.startActivityForResult(intent, 10086);
        }
    }

    private boolean canAddTask(int status) {
        return status == STATUS_APPROVED || status == STATUS_NOT_EVALUATE;
    }

    /**
     * Two plans are equal when their ids match, whatever their other fields hold; hashCode returns
     * that same id, so the two agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Plan plan = (Plan) o;
        return id == plan.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Fields not assigned here, such as deptId, score, commitTaskCount, planProcesses, year and
     * the flags, keep their current values.
     */
    public void set(Plan plan) {
        // 更新计划
        this.id = plan.id;
        this.comprehensiveScore = plan.comprehensiveScore;
        this.dateDesc = plan.dateDesc;
        this.dlNum = plan.dlNum;
        this.dxNum = plan.dxNum;
        this.lastUnfinishedNum = plan.lastUnfinishedNum;
        this.latestDate = plan.latestDate;
        this.planCycle = plan.planCycle;
        this.seq = plan.seq;
        this.startDate = plan.startDate;
        this.endDate = plan.endDate;
        this.status = plan.status;
        this.userId = plan.userId;
        this.userName = plan.userName;
        this.returnDescription = plan.returnDescription;
    }

    @Override
    public String toString() {
        return "Plan{" +
                "id=" + id +
                ", deptId=" + deptId +
                ", userId=" + userId +
                ", comprehensiveScore=" + comprehensiveScore +
                ", score=" + score +
                ", dateDesc='" + dateDesc + '\'' +
                ", dlNum=" + dlNum +
                ", dxNum=" + dxNum +
                ", lastUnfinishedNum=" + lastUnfinishedNum +
                ", commitTaskCount=" + commitTaskCount +
                ", planProcesses=" + planProcesses +
                ", latestDate='" + latestDate + '\'' +
                ", planCycle=" + planCycle +
                ", seq=" + seq +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", status=" + status +
                ", userName='" + userName + '\'' +
                ", returnDescription='" + returnDescription + '\'' +
                ", year=" + year +
                ", isMinutesTask=" + isMinutesTask +
                ", isNeedEvaluationCoordinationUser=" + isNeedEvaluationCoordinationUser +
                '}';
    }
}
