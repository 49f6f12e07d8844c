/*
 * Binds task entries to list rows, using the item's taskType as the view type so type 0 and type 1
 * get separate row layouts. getView picks and inflates the layout, then hands the row to the
 * static inflateTaskItem. That method fills the shared text fields and the status label, fills
 * target, base and actual values only for type 1, and ends by setting the divider indent through
 * checkLastCutline.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.base.utils.CodeComplete;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.myzone.bean.TaskDetail;
import com.dalrirel.xqd.utils.Utils;

public class TaskDetailAdapter extends SuperBaseAdapter<TaskDetail.TaskItem> {

	public TaskDetailAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskDetail.TaskItem item = getItem(position);
		// Reusing convertView without checking its layout relies on getItemViewType: the list only
		// passes back a view recycled from an item with the same taskType.
		if (item.taskType == 0) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_task_detail_dx,
						null, false);
			}
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_task_detail_dl,
						null, false);
			}
		}
		inflateTaskItem(position, getCount(), item, convertView);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// There are two row layouts, and getItemViewType returns taskType unchanged, so every
		// item's taskType must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).taskType;
	}

	public static void inflateTaskItem(int position, int count,
			TaskDetail.TaskItem item, View convertView) {
		// A null unit is replaced so the value concatenations below show no literal "null" after
		// the number; the item object itself is changed.
		if (item.unit == null) {
			item.unit = "";
		}
		CodeComplete.fTextView(convertView, R.id.title).setText(item.name);
		CodeComplete.fTextView(convertView, R.id.cooperationUser).setText(
				Utils.sformat("检查人：%s", item.checkUserName));
		CodeComplete.fTextView(convertView, R.id.leader).setText(
				Utils.sformat("汇报人：%s", item.leaderName + (item.isSynergyTask() ? "(组长)" : "")));
		CodeComplete.fTextView(convertView, R.id.completeTime).setText(
				item.getTime());
		TextView tvStatus = CodeComplete.fTextView(convertView, R.id.status);
		tvStatus.setText(PlanItem.getCompleteStatusMean(item.completeStatus));
		tvStatus.setBackgroundResource(PlanItem
				.getCompleteBackgroud(item.completeStatus));
		tvStatus.setTextColor(PlanItem.getCompleteColor(item.completeStatus));
		if (item.taskType == 1) {
			// For type 1 the status label and the actual-value title and value never show
			// together: status 0 shows only the label, and any other status hides it and shows the
			// actual fields.
			if (item.completeStatus != 0) {
				tvStatus.setVisibility(View.GONE);
			} else {
				tvStatus.setVisibility(View.VISIBLE);
			}
			visibilityBatchChange(item.completeStatus == 0 ? View.GONE
					: View.VISIBLE, CodeComplete.fView(convertView,
					R.id.actualTitle), CodeComplete.fView(convertView,
					R.id.actualValue));
			CodeComplete.fTextView(convertView, R.id.targetValue).setText(
					item.targetValue + item.unit);
			CodeComplete.fTextView(convertView, R.id.baseValue).setText(
					item.baseValue + item.unit);
			CodeComplete.fTextView(convertView, R.id.actualValue).setText(
					item.actualValue + item.unit);
			CodeComplete
					.fTextView(convertView, R.id.actualValue)
					.setVisibility(
							item.completeStatus != 0 ? View.VISIBLE
									: View.GONE);
		}
		checkLastCutline(position, count, (ViewGroup) convertView);
	}

	/**
	 * Indent for every row's divider except the last row's, computed once when the class loads.
	 */
	private static int leftMargin = UnitUtils.dp2px(47);

	private static void checkLastCutline(int position, int count,
			ViewGroup container) {
		// The last child of the row's root is taken as the divider, and its layout params must be
		// margin params. Only the last position gets margin 0, so its divider spans the full
		// width; for example, with 5 rows only position 4 is flush.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getChildAt(
				container.getChildCount() - 1).getLayoutParams();
		if (position == count - 1) {
			params.leftMargin = 0;
		} else {
			params.leftMargin = leftMargin;
		}
		container.getChildAt(container.getChildCount() - 1).setLayoutParams(params);
	}

	/**
	 * Null entries are skipped, so a layout missing one of the ids still works.
	 */
	private static void visibilityBatchChange(int visibility, View... views) {
		for (int i = 0; i < views.length; i++) {
			if (views[i] != null) {
				views[i].setVisibility(visibility);
			}
		}
	}
}
