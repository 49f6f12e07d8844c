/*
 * Adds to the plan detail the public fields the evaluation screen reads: whether evaluation is
 * blocked, the plan and task ratio split, weights, reward score entries and the accident deduction
 * map.
 */
package com.dalrirel.xqd.rubbish.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The plan to evaluate (toEvaluatePlan): the plan detail plus what the evaluation score needs.
 */
public class PJPlanDetail extends PlanDetail {
    public boolean canNotEvaluate;
    public Ratio planTaskScoreRatio;
    public boolean needShowAccdent;
    public String WeightedScoreItem;
    public float weightValue;
    public float rewardScore;
    public float currentWeight;
    /**
     * userRewardScores and accidentScoreModel are null until set, so readers must check them
     * before iterating.
     */
    public List<RewardItem> userRewardScores;
    /**
     * Deductions by key: savetySlightScore, savetyGeneralScore, complaintSlightScore,
     * complaintGeneralScore.
     */
    public Map<String, Integer> accidentScoreModel;

    /**
     * Plan and task ratios as two ints with getters and setters; both are 0 until set.
     */
    public static class Ratio implements Serializable {
        private int planRatio;
        private int taskRatio;

        public int getPlanRatio() {
            return planRatio;
        }

        public void setPlanRatio(int planRatio) {
            this.planRatio = planRatio;
        }

        public int getTaskRatio() {
            return taskRatio;
        }

        public void setTaskRatio(int taskRatio) {
            this.taskRatio = taskRatio;
        }
    }
}
