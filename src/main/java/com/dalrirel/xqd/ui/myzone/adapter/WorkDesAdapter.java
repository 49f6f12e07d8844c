/*
 * Shows each indicator as a row of name and unit, colouring the name green when its item is
 * selected. getCount and getItem read the held list on every call, so rows follow the caller's
 * changes once it notifies.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.myzone.bean.WorkDesResponce;

import java.util.List;

/**
 * Rows of the indicator choice. The list is the caller's own, which it fills and then notifies.
 */
public class WorkDesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<WorkDesResponce.WorkDescription> mData;

	public WorkDesAdapter(Activity ctx, List<WorkDesResponce.WorkDescription> data) {
		mInflater = LayoutInflater.from(ctx);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public WorkDesResponce.WorkDescription getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_work_des, parent, false);
		}
		WorkDesResponce.WorkDescription item = getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView unit = (TextView) convertView.findViewById(R.id.unit);
		name.setText(item.getName());
		unit.setText("单位：" + item.getUnit());
		// Both colours are set each time because a recycled row may still carry the colour of its
		// previous item.
		name.setTextColor(item.isSelected() ? 0xff1aa187 : 0xff333333);
		return convertView;
	}
}
