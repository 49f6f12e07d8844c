/*
 * Holds one plan task row and maps its completeStatus and evaluation index onto label text, text
 * color and a background drawable from parallel tables. Each static lookup checks the index with
 * Utils.isValidLength and returns a fixed fallback when it is rejected, and each instance overload
 * passes completeStatus to its static twin. Equality and hashing use only the id.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.utils.Utils;

import java.io.Serializable;

public class PlanItem implements Serializable {

    public static final int TYPE_QUALITY = 0;
    public static final int TYPE_QUANTITY = 1;
    public static final int TYPE_QUALITY_UNFINISH = 2;
    public static final int TYPE_QUALITY_CONFERENCE = 3;

    /**
     * Indexed by completeStatus; entries 0, 1 and 2 line up with COMPLETE_COLOR and
     * COMPLETE_BACKGROUD.
     */
    private static final String[] COMPLETE_STATUS = {"进行中", "已完成", "未完成"};

    private static final int[] COMPLETE_COLOR = {0xFFFFFFFF, 0xFFFFFFFF, 0xFF666666};

    private static final int[] COMPLETE_BACKGROUD = {R.mipmap.bg_plan_doing,
            R.mipmap.bg_plan_complete, R.mipmap.bg_plan_unfinish};

    /**
     * Entry 0 is empty and doubles as the fallback in getEvaluateSource.
     */
    public static final String[] EVALUATE_SOURCE = {"", "主观因素", "内部客观", "外部因素",
            "低于要求", "达到要求", "超越要求"};
    public int id;
    public String name;
    public String actualValue;
    public String baseValue;
    public String targetValue;

    public Integer weight;
    public int checkUserId;
    public String checkUserName;

    public int cooperationId;
    public String cooperationName;

    public int completeStatus;
    public String estimateDate;
    public int planType;
    public int score;
    public int seq;
    public String unit;
    public int userId;
    public String userName;
    public boolean isClosed;

    public int evaluateStatus;
    public boolean isMinutesTask;

    /**
     * Copies most fields from planItem; userId, userName, isClosed and isMinutesTask are not
     * copied and stay at their defaults. A null argument gives an object with all default values,
     * like the no-argument constructor.
     */
    public PlanItem(PlanItem planItem) {
        if (planItem != null) {
            this.id = planItem.id;
            this.name = planItem.name;
            this.actualValue = planItem.actualValue;
            this.baseValue = planItem.baseValue;
            this.targetValue = planItem.targetValue;
            this.checkUserId = planItem.checkUserId;
            this.checkUserName = planItem.checkUserName;
            this.cooperationId = planItem.cooperationId;
            this.cooperationName = planItem.cooperationName;
            this.completeStatus = planItem.completeStatus;
            this.estimateDate = planItem.estimateDate;
            this.planType = planItem.planType;
            this.score = planItem.score;
            this.evaluateStatus = planItem.evaluateStatus;
            this.seq = planItem.seq;
            this.unit = planItem.unit;
            this.weight = planItem.weight;
        }
    }

    public PlanItem() {
    }

    /**
     * Example: index 4 gives "低于要求"; an index rejected by Utils.isValidLength falls back to the
     * empty entry 0.
     */
    public static String getEvaluateSource(int index) {
        return (Utils.isValidLength(index, EVALUATE_SOURCE)) ? EVALUATE_SOURCE[index] : EVALUATE_SOURCE[0];
    }

    /**
     * A rejected type returns 0 instead of a mipmap resource id.
     */
    public static int getCompleteBackgroud(int type) {
        return (Utils.isValidLength(type, COMPLETE_BACKGROUD)) ? COMPLETE_BACKGROUD[type] : 0;
    }

    public int getCompleteBackgroud() {
        return getCompleteBackgroud(completeStatus);
    }

    /**
     * Statuses 0 and 1 give white text, 2 gives grey, and any rejected value gives opaque black.
     */
    public static int getCompleteColor(int type) {
        return (Utils.isValidLength(type, COMPLETE_COLOR)) ? COMPLETE_COLOR[type] : 0xFF000000;
    }

    public int getCompleteColor() {
        return getCompleteColor(completeStatus);
    }

    public static String getCompleteStatusMean(int type) {
        return (Utils.isValidLength(type, COMPLETE_STATUS)) ? COMPLETE_STATUS[type] : "";
    }

    public String getCompleteStatusMean() {
        return getCompleteStatusMean(completeStatus);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlanItem planItem = (PlanItem) o;
        return id == planItem.id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
