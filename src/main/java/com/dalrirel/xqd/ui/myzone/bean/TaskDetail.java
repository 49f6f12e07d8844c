/*
 * Carries a header plus two task lists, dl and dx, for one period, with a success flag. hasTask
 * reports whether either list holds an entry, and each TaskItem derives its type, nature and a
 * date label from its own codes.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import com.dalrirel.xqd.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class TaskDetail implements Serializable {
    public Header header;
    public List<TaskItem> dl;
    public List<TaskItem> dx;

    public String startDate;
    public String endDate;

    public boolean success;

    /**
     * False when both lists are null or empty; one non-empty list is enough.
     */
    public boolean hasTask() {
        return (dl != null && !dl.isEmpty()) || (dx != null && !dx.isEmpty());
    }

    /**
     * Has the same fields as XTask.
     */
    public static class Header implements Serializable {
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
    }

    public static class TaskItem implements Serializable {
        public int id;
        public String name;
        public String baseValue;
        public String targetValue;
        public String actualValue;

        public String unit;
        public int taskType;
        public int taskNature;

        public int leaderId;
        public String leaderName;

        // 验证人
        public int checkUserId;
        public String checkUserName;

        public int completeStatus;
        public String estimateDate;
        public String commitDate;
        public int score;

        public int organizationId;

        /**
         * taskType 0 marks a dx task and 1 a dl task; other values satisfy neither.
         */
        public boolean isDx() {
            return taskType == 0;
        }

        public boolean isDl() {
            return taskType == 1;
        }

        public boolean isSynergyTask(){
            return taskNature == 2;
        }

        /**
         * Status 0 shows the estimated date; every other status shows the commit date.
         */
        public String getTime() {
            return completeStatus == 0 ? Utils.sformat("计划日期：%s", estimateDate) :
                    Utils.sformat("完成日期：%s", commitDate);
        }
    }
}
