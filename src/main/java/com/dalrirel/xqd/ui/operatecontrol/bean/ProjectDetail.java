/*
 * Holds a project's detail: its header fields, the member and carbon-copy name lists, and its
 * child projects as SimpleProject entries, all Serializable.
 */
package com.dalrirel.xqd.ui.operatecontrol.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectDetail implements Serializable {
    public Header header;

    /**
     * 项目成员
     */
    public List<String> members;

    /**
     * 负责人抄送
     */
    public List<String> ccUser;

    /**
     * 项目下属子项目
     */
    public List<SimpleProject> detail;

    public static class Header implements Serializable {
        public long id;

        public String num;

        public String name;

        public String startDate;

        public String endDate;

        public String introduction;

        public int status;

        public int completeStatus;

        public int days;

        public int leaderId;

        public String leaderName;

        public int deputiesId;

        public String deputiesName;

        public int percentage;

        public boolean isFollowUpMessage;
    }

    public static class SimpleProject implements Serializable {
        public long id; // 主键id

        public String name; // 项目名称
        public String serialNo; // 项目序列号

        public int estimateDays; // 预计工期

        public int actualDays; // 实际工期

        public String estimateStartDate;// 预计开始时间

        public String estimateEndDate; // 预计结束时间

        public String actualStartDate; // 实际开始时间

        public String actualEndDate; // 实际结束时间

        public int completeStatus; // 完成状态

        public int managerId; // 负责人id

        public String managerName; // 负责人名称

        /**
         * Unlike Header.percentage, which is an int, this progress value is a double.
         */
        public double percentage; // 进度

        public boolean isFollowUpMessage;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SimpleProject that = (SimpleProject) o;

            // Only id is compared, so two entries with the same id match in contains, indexOf or
            // remove even if their progress or dates differ.
            return id == that.id;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id the same way Long.hashCode does, so equal ids always give equal
            // hashes. For example, id 4294967297 gives 4294967297 ^ 1 = 4294967296, which casts to
            // 0.
            return (int) (id ^ (id >>> 32));
        }
    }
}
