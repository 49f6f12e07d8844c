package com.dalrirel.xqd.ui.myzone.bean;

import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * What the server offers for a new plan: the current and the next cycle of the chosen type, and
 * the items left unfinished in the last plan.
 */
public class CreatePlanInfo implements Serializable {

	public boolean isError;
	public String errorMessage;
	public PlanCycle currentPlanCycle;
	public PlanCycle nextPlanCycle;
	public List<PlanItem> lastUnfinished;

	public static class PlanCycle implements Serializable {
		public boolean canCreate;
		public String msg;
		public int year;
		public int seq;
		public String startDate;
		public String endDate;

		/**
		 * Fills one row of the cycle choice, e.g. "第12周 3月16日~3月22日"; a cycle that can't be
		 * created shows why.
		 */
		public void inflater(View view, String type) {
			String[] start = startDate.split("-");
			String[] end = endDate.split("-");
			String txt = String.format(Locale.CHINESE, "第%d%s %s月%s日~%s月%s日", seq, type, start[1], start[2], end[1], end[2]);
			if (!canCreate && msg != null) {
				txt = txt + "\n" + msg;
			}
			((TextView) view).setText(txt);
			view.setEnabled(canCreate);
		}
	}
}
