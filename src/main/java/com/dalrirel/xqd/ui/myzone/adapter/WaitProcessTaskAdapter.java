/*
 * Fills one row per weekly task group waiting for confirmation: a week-number title, the total
 * count and the unconfirmed count.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.base.utils.CodeComplete;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.WaitProcessTask;
import com.dalrirel.xqd.utils.Utils;

public class WaitProcessTaskAdapter extends SuperBaseAdapter<WaitProcessTask> {

	public WaitProcessTaskAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false keeps the root's layout
			// parameters while leaving the list to add the row itself.
			convertView = mInflater.inflate(R.layout.item_wait_process_task_list, parent, false);
		}
		WaitProcessTask item = getItem(position);
		TextView title = CodeComplete.fTextView(convertView, R.id.title);
		TextView first = CodeComplete.fTextView(convertView, R.id.first);
		TextView second = CodeComplete.fTextView(convertView, R.id.second);
		title.setText(Utils.sformat("第%d周工作任务", item.week));
		first.setText(Utils.sformat("共 %d 项，待确认", item.totalCount));
		second.setText(Utils.sformat("%d项", item.unConfirmCount));
		return convertView;
	}
}
