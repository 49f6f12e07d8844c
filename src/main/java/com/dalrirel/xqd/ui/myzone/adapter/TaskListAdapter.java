/*
 * Fills one task-list row from an XTask: the title, total and finished counts, assigner name and
 * assign time. The score line is shown only for tasks whose taskStatus is 6 and is hidden
 * otherwise.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.XTask;

import java.util.Locale;

public class TaskListAdapter extends SuperBaseAdapter<XTask> {

	public TaskListAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// All rows share one layout, so any recycled view can be refilled. Every field, including
		// the score's visibility, is set again each time, so nothing from a previous item
		// survives.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_task_list, null);
		}
		XTask item = getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView source = (TextView) convertView.findViewById(R.id.source);
		TextView total = (TextView) convertView.findViewById(R.id.total);
		TextView complete = (TextView) convertView.findViewById(R.id.complete);
		TextView assigner = (TextView) convertView.findViewById(R.id.assigner);
		TextView assigneTime = (TextView) convertView
				.findViewById(R.id.assigne_time);

		title.setText(item.getTitle());
		total.setText(String.format(Locale.CHINA, "共%d项 , 已完成",
				item.totalCount));
		complete
				.setText(String.format(Locale.CANADA, "%d项", item.finshCount));
		assigner.setText(String.format(Locale.CANADA, "指派人：%s",
				item.createrName));
		assigneTime.setText(String.format(Locale.CANADA, "指派时间：%s",
				item.lastDateDesc));
		if (item.taskStatus == 6) {
			source.setVisibility(View.VISIBLE);
			source.setText(String.format(Locale.CANADA, "%d分", item.score));
		} else {
			source.setVisibility(View.GONE);
		}
		return convertView;
	}
}
