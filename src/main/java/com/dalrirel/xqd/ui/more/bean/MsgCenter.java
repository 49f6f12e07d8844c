/*
 * Holds per-category message counts, and count() adds up all five categories.
 */
package com.dalrirel.xqd.ui.more.bean;

import java.io.Serializable;

public class MsgCenter implements Serializable {
    public int meetingMsg;
    public int otherMsg;
    public int planMsg;
    public int projectMsg;
    public int workflowMsg;

    public int count(){
        return meetingMsg + otherMsg + planMsg + projectMsg + workflowMsg;
    }
}
