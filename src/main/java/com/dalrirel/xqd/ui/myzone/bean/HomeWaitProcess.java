/*
 * Serializable container for home-screen data: the user's task, a dynamic bar of titled link
 * items, pending-work items, a plan and cooperation details. CategoryGroup pairs a group type and
 * a child type with a display name and an untyped list of rows. WaitProcessItem maps its type code
 * to an icon. P together with buildStringWithDH turns a set of users into a short list of names.
 */
package com.dalrirel.xqd.ui.myzone.bean;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.rubbish.bean.PlanDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HomeWaitProcess implements Serializable {

    public List<CoordinateItem> cooperationDetail;

    public static enum GroupType {
	wait_process, plan, cooperation, dynamic_bar, task
    }

    public static enum ChildType {
	wait_process, plan, dynamic_bar, task_dx, task_dl
    }

    public static class CategoryGroup {

	public GroupType groupType;
	public ChildType childType;
	public String name;
	/**
	 * This is a raw List, so rows of any type can be added; elements come back as Object and must
	 * be cast.
	 */
	public List list = new ArrayList();

	public CategoryGroup(GroupType groupType, ChildType childType,
		String name) {
	    this.groupType = groupType;
	    this.childType = childType;
	    this.name = name;
	}
    }

    public TaskDetail myTask;
    public DynamicBar dynamicBar;
    public List<WaitProcessItem> myProcess;
    public PlanDetail myPlan;

    public static class DynamicBar implements Serializable {
	public String barTitle;
	public List<DynamicBarItem> items;
    }

    public static class DynamicBarItem implements Serializable {

	public String itemTitle;
	public String itemValue;
	public String itemUrl;
	public String itemWebViewTitle;

    }

    public static class WaitProcessItem implements Serializable {
	public Short type;
	public Integer count;
	public String title;
	public String message;
	public String subMessage;

	/**
	 * Type codes 0 to 6 double as indexes into RES, in the same order.
	 */
	public static final Short TYPE_PLAN_APPROVE = 0;
	public static final Short TYPE_PLAN_EVALUATE = 1;
	public static final Short TYPE_WORK_FLOW = 2;
	public static final Short TYPE_TASK_EVALUATE = 3;
	public static final Short TYPE_TASK_CONFIRM = 4;
	public static final Short TYPE_MEETING = 5;
	public static final Short TYPE_DOC = 6;

	public static int[] RES = { R.drawable.my_zone_plan_approve,
		R.drawable.my_zone_plan_evaluate, R.drawable.my_zone_work_flow2,
		R.drawable.my_zone_task_evaluate,
		R.drawable.my_zone_task_confirm, R.drawable.my_zone_meeting2,
		R.drawable.my_zone_doc2 };

	/**
	 * Unboxes t and indexes RES, so TYPE_DOC (6) gives the last icon; t must be non-null and
	 * within 0 to 6.
	 */
	public int getImgRes(Short t) {
	    return RES[t];
	}
    }

    public static class P implements Serializable {
	public String userName;

	@Override
	public boolean equals(Object o) {
	    if (this == o)
		return true;
	    if (o == null || getClass() != o.getClass())
		return false;

	    P that = (P) o;

	    if (userName != null ? !userName.equals(that.userName)
		    : that.userName != null)
		return false;

	    return true;
	}

	@Override
	public int hashCode() {
	    return userName != null ? userName.hashCode() : 0;
	}
    }

    /**
     * Joins at most three names in the set's iteration order, each followed by "、", then drops the
     * final separator; {A, B, C, D} gives "A、B、C". The set must not be empty, because the trailing
     * deletion needs a character to remove.
     */
    public static String buildStringWithDH(Set<P> list) {
	StringBuilder sb = new StringBuilder();
	int i = 0;
	for (P item : list) {
	    sb.append(item.userName).append("、");
	    if (++i >= 3)
		break;
	}
	sb.deleteCharAt(sb.length() - 1);
	return sb.toString();
    }
}
