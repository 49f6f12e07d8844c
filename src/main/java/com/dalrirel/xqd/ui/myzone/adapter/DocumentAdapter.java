/*
 * Binds document rows. The creation date is formatted with DateUtils.SDM3 and split on "-" into
 * two TextViews, the title is gray once read and darker while unread, and the bottom divider is
 * hidden on the last row.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Document;
import com.dalrirel.xqd.utils.DateUtils;

public class DocumentAdapter extends SuperBaseAdapter<Document> {

	public DocumentAdapter(Activity ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_document, null, false);
		}

		TextView time = (TextView) view.findViewById(R.id.time);
		TextView time2 = (TextView) view.findViewById(R.id.time2);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView sender = (TextView) view.findViewById(R.id.sender);

		Document item = getItem(position);

		// The SDM3 output must contain a "-", because timeStr[1] is read unconditionally.
		String[] timeStr = DateUtils.SDM3.format(item.createDate).split("-");
		time.setText(timeStr[0]);
		time2.setText(timeStr[1]);
		title.setText(item.name);
		title.setTextColor(item.isRead ? 0xff999999 : 0xff333333);
		sender.setText("发出部门：" + item.operationDeptName);

		View cut = view.findViewById(R.id.cut_bottom);
		// The last row hides its divider with INVISIBLE, so the row keeps its height.
		if (position == getCount() - 1) {
			cut.setVisibility(View.INVISIBLE);
		} else {
			cut.setVisibility(View.VISIBLE);
		}

		return view;
	}

}
