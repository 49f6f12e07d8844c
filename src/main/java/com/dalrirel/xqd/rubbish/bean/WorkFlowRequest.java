/*
 * Serializable pair of workflow lists: the WaitProcessWorkflow entries and the MyWorkflow entries.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.ui.bmp.bean.MyWorkflow;
import com.dalrirel.xqd.ui.bmp.bean.WaitProcessWorkflow;

import java.io.Serializable;
import java.util.List;

public class WorkFlowRequest implements Serializable {
    public List<WaitProcessWorkflow> workflowProcessForMobleProcess;
    public List<MyWorkflow> myMobleWorkflowList;
}
