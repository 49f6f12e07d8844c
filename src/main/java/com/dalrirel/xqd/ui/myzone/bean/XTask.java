/*
 * Serializable weekly task summary whose title is built from the week number.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import java.io.Serializable;

public class XTask implements Serializable {
    public int id;
    public int createrId;
    public String createrName;

    public int organizationId;
    public int week;
    public int year;

    public String startDate;
    public String endDate;

    public int totalCount;
    public int finshCount;

    public int score;

    public int taskStatus;

    public String lastDateDesc;

    public int userId;

    /**
     * Example: week 12 gives "第12周工作任务".
     */
    public String getTitle() {
        return "第" + week + "周工作任务";
    }
}
