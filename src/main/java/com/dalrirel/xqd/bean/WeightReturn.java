/*
 * Serializable pair of integer lists, plan weights and task weights, held exactly as given.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;
import java.util.List;

public class WeightReturn implements Serializable {

    private List<Integer> planWeightList;
    private List<Integer> taskWeightList;

    /**
     * Leaves both lists null until the setters run.
     */
    public WeightReturn() {
    }

    /**
     * Stores the caller's lists by reference, so later changes by the caller show through here.
     */
    public WeightReturn(List<Integer> planWeightList, List<Integer> taskWeightList) {
        this.planWeightList = planWeightList;
        this.taskWeightList = taskWeightList;
    }

    public List<Integer> getPlanWeightList() {
        return planWeightList;
    }

    public void setPlanWeightList(List<Integer> planWeightList) {
        this.planWeightList = planWeightList;
    }

    public List<Integer> getTaskWeightList() {
        return taskWeightList;
    }

    public void setTaskWeightList(List<Integer> taskWeightList) {
        this.taskWeightList = taskWeightList;
    }
}
