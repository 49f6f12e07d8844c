/*
 * Serializable record of a workflow entry with public fields; getTaskUserName returns a fixed
 * placeholder text instead of null.
 */
package com.dalrirel.xqd.ui.bmp.bean;

import java.io.Serializable;

public class MyWorkflow implements Serializable {
    public long id;
    public String createTime;
    public String deptId;
    public String taskUserName;
    public String workflowDeployName;
    public String deptName;
    public String taskCreateTime;
    public String taskRetentionTimeDesc;

    /**
     * Only null is replaced; an empty name is returned as is.
     */
    public String getTaskUserName() {
        if (taskUserName == null) {
            return "无";
        } else {
            return taskUserName;
        }
    }
}
