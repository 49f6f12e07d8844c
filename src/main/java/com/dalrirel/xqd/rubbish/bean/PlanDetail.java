/*
 * Serializable plan detail: a header, the item lists dl, dx and lastUnfinished, accidents,
 * rewards, temporary tasks, and error and approval fields.
 */
package com.dalrirel.xqd.rubbish.bean;

import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;

import java.io.Serializable;
import java.util.List;

public class PlanDetail implements Serializable {
    public boolean          success;
    public List<PlanItem>   dl;
    public List<PlanItem>   dx;
    public List<PlanItem>   lastUnfinished;
    public List<PlanAccidentItem>          planAccident;
    public Plan       header;
    public boolean    isError;
    public String     errorMessage;
    public List<TempTask> task;
    public String     reason;
    public List<RewardItem>    rewardScores;
    public boolean canNotApprove;

    public boolean checkHashPlan() {
        // Returns true when at least one of the three lists is non-null and non-empty. For
        // example, dl null, dx empty and one lastUnfinished item gives true.
        return (dl != null && !dl.isEmpty()) || (dx != null && !dx.isEmpty()) || (lastUnfinished != null && !lastUnfinished.isEmpty());
    }
}
