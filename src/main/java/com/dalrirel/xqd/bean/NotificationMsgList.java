/*
 * Holds one message, with one getter and setter per field and no logic between them.
 */
package com.dalrirel.xqd.bean;

import java.io.Serializable;

/**
 * A message of the message centre. sendUserId null or 0 is a system message; portraitUrl, phone
 * and dateString are filled on the phone.
 */
public class NotificationMsgList implements Serializable {
    /**
     * Boxed, so it can be null; unboxing it into a long without a check throws.
     */
    private Long id;
    /**
     * Primitive, so it reads 0 when never set.
     */
    private long createDate;
    private String description;
    private boolean isRead;
    /**
     * Boxed: test for null before comparing with 0, since unboxing null throws.
     */
    private Integer sendUserId;
    private String sendUserName;
    private String deptName;
    private String scenariosType;
    private String portraitUrl;
    private String phone;
    /**
     * Kept apart from createDate; nothing here keeps the two in step, so whoever changes one must
     * refresh the other.
     */
    private String dateString;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Named getIsRead rather than isRead, so bean-style tools see the property as isRead.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public Integer getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(Integer sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName() {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName) {
        this.sendUserName = sendUserName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getScenariosType() {
        return scenariosType;
    }

    public void setScenariosType(String scenariosType) {
        this.scenariosType = scenariosType;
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

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
