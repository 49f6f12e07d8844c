/*
 * Serializable per-user ranking row carrying department, task counts, scores and a change
 * percentage, with no behavior.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class RankBean implements Serializable {
    public int userId;
    public String userName;
    public int deptId;
    public String deptName;
    public double unCompletePrecent;
    public int unCompleteTaskCount;
    public int taskCount;
    public int comprehensiveScore;
    public int lastScore;
    public double percentage; // 进步/退步的百分比
    public int advanceCount;
}
