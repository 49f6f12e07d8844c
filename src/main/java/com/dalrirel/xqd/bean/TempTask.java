/*
 * Holds one task record as a Serializable value object with plain getters and setters. equals and
 * hashCode cover the same seventeen fields, so two instances are equal only when every id, status,
 * flag, number and string matches, and equal instances always hash alike. toString prints every
 * field. All fields are mutable, so an instance changed after it is put into a hash-based set or
 * map may no longer be found there.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;

public class TempTask implements Serializable {

    private int checkUserId;
    private String checkUserName;
    private String commitDate;
    private int completeStatus;
    private int cooperationId;
    private String cooperationName;
    private String estimateDate;
    private int evaluateStatus;
    private int id;
    private boolean isClosed;
    private boolean isMinutesTask;
    private String name;
    private int organizationId;
    private int planType;
    private int score;
    private int seq;
    /**
     * An int here, whereas ExtraPlan and TempTaskSend.TaskBean hold weight as a String.
     */
    private int weight;


    public int getCheckUserId() {
        return checkUserId;
    }

    public void setCheckUserId(int checkUserId) {
        this.checkUserId = checkUserId;
    }

    public String getCheckUserName() {
        return checkUserName;
    }

    public void setCheckUserName(String checkUserName) {
        this.checkUserName = checkUserName;
    }

    public String getCommitDate() {
        return commitDate;
    }

    public void setCommitDate(String commitDate) {
        this.commitDate = commitDate;
    }

    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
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

    public String getEstimateDate() {
        return estimateDate;
    }

    public void setEstimateDate(String estimateDate) {
        this.estimateDate = estimateDate;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public void setEvaluateStatus(int evaluateStatus) {
        this.evaluateStatus = evaluateStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Named isIsClosed, so JavaBeans-style introspection derives the property name isClosed;
     * isIsMinutesTask works the same way.
     */
    public boolean isIsClosed() {
        return isClosed;
    }

    public void setIsClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public boolean isIsMinutesTask() {
        return isMinutesTask;
    }

    public void setIsMinutesTask(boolean isMinutesTask) {
        this.isMinutesTask = isMinutesTask;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof: a subclass instance never equals a TempTask, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        TempTask tempTask = (TempTask) o;

        // Every primitive field is compared before any string, and the first difference returns
        // false.
        if (checkUserId != tempTask.checkUserId) return false;
        if (completeStatus != tempTask.completeStatus) return false;
        if (cooperationId != tempTask.cooperationId) return false;
        if (evaluateStatus != tempTask.evaluateStatus) return false;
        if (id != tempTask.id) return false;
        if (isClosed != tempTask.isClosed) return false;
        if (isMinutesTask != tempTask.isMinutesTask) return false;
        if (organizationId != tempTask.organizationId) return false;
        if (planType != tempTask.planType) return false;
        if (score != tempTask.score) return false;
        if (seq != tempTask.seq) return false;
        if (weight != tempTask.weight) return false;
        // Null-safe comparison: two nulls match, but null and an empty string do not.
        if (checkUserName != null ? !checkUserName.equals(tempTask.checkUserName) : tempTask.checkUserName != null)
            return false;
        if (commitDate != null ? !commitDate.equals(tempTask.commitDate) : tempTask.commitDate != null)
            return false;
        if (cooperationName != null ? !cooperationName.equals(tempTask.cooperationName) : tempTask.cooperationName != null)
            return false;
        if (estimateDate != null ? !estimateDate.equals(tempTask.estimateDate) : tempTask.estimateDate != null)
            return false;
        return name != null ? name.equals(tempTask.name) : tempTask.name == null;

    }

    @Override
    public int hashCode() {
        // Seeds with checkUserId and folds each further field in as 31 * result + value, strings
        // as their hashCode or 0 when null, booleans as 1 or 0. Example: a task with only seq = 2
        // and everything else zero or null ends as 2 * 31 = 62, since weight adds 0 in the last
        // step.
        int result = checkUserId;
        result = 31 * result + (checkUserName != null ? checkUserName.hashCode() : 0);
        result = 31 * result + (commitDate != null ? commitDate.hashCode() : 0);
        result = 31 * result + completeStatus;
        result = 31 * result + cooperationId;
        result = 31 * result + (cooperationName != null ? cooperationName.hashCode() : 0);
        result = 31 * result + (estimateDate != null ? estimateDate.hashCode() : 0);
        result = 31 * result + evaluateStatus;
        result = 31 * result + id;
        result = 31 * result + (isClosed ? 1 : 0);
        result = 31 * result + (isMinutesTask ? 1 : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + organizationId;
        result = 31 * result + planType;
        result = 31 * result + score;
        result = 31 * result + seq;
        // Products overflow and wrap silently in int arithmetic; the result only has to agree for
        // objects that equals treats as equal.
        result = 31 * result + weight;
        return result;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null name prints as 'null' and looks the same
        // as the text null.
        return "TempTask{" +
                "checkUserId=" + checkUserId +
                ", checkUserName='" + checkUserName + '\'' +
                ", commitDate='" + commitDate + '\'' +
                ", completeStatus=" + completeStatus +
                ", cooperationId=" + cooperationId +
                ", cooperationName='" + cooperationName + '\'' +
                ", estimateDate='" + estimateDate + '\'' +
                ", evaluateStatus=" + evaluateStatus +
                ", id=" + id +
                ", isClosed=" + isClosed +
                ", isMinutesTask=" + isMinutesTask +
                ", name='" + name + '\'' +
                ", organizationId=" + organizationId +
                ", planType=" + planType +
                ", score=" + score +
                ", seq=" + seq +
                ", weight=" + weight +
                '}';
    }
}
