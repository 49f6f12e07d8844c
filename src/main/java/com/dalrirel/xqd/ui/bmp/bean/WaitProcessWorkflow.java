/*
 * Serializable record of a workflow item with public fields and no behavior, including a task id
 * kept as text.
 */
package com.dalrirel.xqd.ui.bmp.bean;

import java.io.Serializable;

public class WaitProcessWorkflow implements Serializable {
    public long id;
    public String createTime;
    public String taskId;
    public String taskUserName;
    public String workflowDeployName;
    public String taskCreateTime;
    public String taskRetentionTimeDesc;
}
