package com.dalrirel.xqd.ui.operatecontrol.bean;

import java.io.Serializable;

public class OperateGloaInfo implements Serializable {
    /**
     * status 状态
     * responsibilityNum 岗位数
     * weightedScoreItemName 归类名
     * comprehensiveScore 综合得分
     * id 编号
     * referenceName 参照系
     * score
     * directorName 负责人
     * year
     * weightedScoreItem 综合排序id
     * targetType 0:公司目标值 1:高管目标 其他:部门目标
     * weightedScore 加权
    */

    public int status;
    public int responsibilityNum; // 岗位权限数
    public String weightedScoreItemName; // 归类名
    public double comprehensiveScore; // 综合分数
    public int id; // 编号
    public String referenceName; // 标杆名字
    public int score;
    public String directorName; // 负责人
    public int year; // 年份
    public int weightedScoreItem; // 综合排序
    public int targetType;
    public int weightedScore;
    public int referenceId; // 标杆id

    public String getTitle() {
        // Company targets get a title built from the year. All other types return referenceName as
        // is, which may be null.
        return targetType == 0 ? year + "年公司目标" : referenceName;
    }

    public String getDetailTile() {
        // Every targetType other than 0 and 1 falls into the department label.
        return targetType == 0 ? "公司目标" : (targetType == 1 ? "高管目标" : "部门目标");
    }
}
