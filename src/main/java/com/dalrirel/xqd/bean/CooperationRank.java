/*
 * Serializable ranking row with public fields: department and user identity, task and evaluation
 * counts, a float percentage and a float rank.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;

/**
 * 部门排名
 */
public class CooperationRank implements Serializable {

    public int coordinationEvaluatedTimes;
    public int coordinationTasks;
    public int deptId;
    public String deptName;
    public float percentage;
    public float rank;
    public int satisfiedTimes;
    public int userId;
    public String userName;
    public String userPicUuid;

}
