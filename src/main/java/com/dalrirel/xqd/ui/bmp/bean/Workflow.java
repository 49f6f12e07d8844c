/*
 * Serializable workflow record with public fields only, carrying a bill number, start date and
 * integer status next to the common workflow fields.
 */
package com.dalrirel.xqd.ui.bmp.bean;

import java.io.Serializable;

public class Workflow implements Serializable {
    public long id;
    public String userName;
    public String createTime;
    public String taskUserName;
    public String workflowDeployName;
    public String taskRetentionTimeDesc;
    public String billNo;
    public String startDate;
    public int status;
}
