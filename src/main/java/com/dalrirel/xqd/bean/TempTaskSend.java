/*
 * Request body pairing a header that carries a single id with a list of task entries. TaskBean
 * repeats the ten fields ExtraPlan edits, with the same types, weight as a String included. The
 * setters store the given references, so the list passed to setTask is the one getTask returns and
 * later changes to it show through.
 */
package com.dalrirel.xqd.bean;

import java.util.List;

public class TempTaskSend {
    public HeaderBean getHeader() {
        return header;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }

    public List<TaskBean> getTask() {
        return task;
    }

    public void setTask(List<TaskBean> task) {
        this.task = task;
    }

    /**
     * Both stay null until their setters run; nothing here creates an empty list.
     */
    private HeaderBean header;
    private List<TaskBean> task;

    /**
     * Wraps only the id.
     */
    public static class HeaderBean {

        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Unlike TempTask it defines no equals or hashCode, so instances compare by identity.
     */
    public static class TaskBean {
        private int completeStatus;//完成情况
        /**
         * Text, matching ExtraPlan, whereas TempTask keeps weight as an int.
         */
        private String weight;//全数
        private String estimateDate;//预计完成时间
        private int checkUserId;//检查人
        private int id;
        private String checkUserName;//检查人名字
        private int planType;//任务类型
        private int cooperationId;//	配合人id
        private String cooperationName;//	配合人
        private String name;//	名字

        public int getCompleteStatus() {
            return completeStatus;
        }

        public void setCompleteStatus(int completeStatus) {
            this.completeStatus = completeStatus;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getEstimateDate() {
            return estimateDate;
        }

        public void setEstimateDate(String estimateDate) {
            this.estimateDate = estimateDate;
        }

        public int getCheckUserId() {
            return checkUserId;
        }

        public void setCheckUserId(int checkUserId) {
            this.checkUserId = checkUserId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCheckUserName() {
            return checkUserName;
        }

        public void setCheckUserName(String checkUserName) {
            this.checkUserName = checkUserName;
        }

        public int getPlanType() {
            return planType;
        }

        public void setPlanType(int planType) {
            this.planType = planType;
        }

        public int getCooperationId() {
            return cooperationId;
        }

        public void setCooperationId(int cooperationId) {
            this.cooperationId = cooperationId;
        }

        public String getCooperationName() {
            return cooperationName;
        }

        public void setCooperationName(String cooperationName) {
            this.cooperationName = cooperationName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
