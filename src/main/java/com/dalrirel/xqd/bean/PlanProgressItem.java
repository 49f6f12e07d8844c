/*
 * Carries one progress comment on a plan as plain private fields with paired getters and setters,
 * and is Serializable, so an item can travel in an Intent extra or a Bundle.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;

/**
 * A progress comment of a plan. portraitUrl, phone and createTimeString are filled on the phone.
 */
public class PlanProgressItem implements Serializable {
    private int userId;
    private String userName;
    private String deptName;
    private String content;
    /**
     * Raw creation time as a long; createTimeString is its display form, and no setter keeps the
     * two in step, so code that changes one must set the other too.
     */
    private long createTime;
    private String createTimeString;
    /**
     * portraitUrl and phone start null, so views must handle a missing value until they are
     * filled.
     */
    private String portraitUrl;
    private String phone;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeString() {
        return createTimeString;
    }

    public void setCreateTimeString(String createTimeString) {
        this.createTimeString = createTimeString;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
