/*
 * Lists people by name behind a fixed first "全部" row that is not part of the data; getCount adds
 * one for that row and getItem shifts the rest down by one.
 */
package com.dalrirel.xqd.utils.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;

public class NameAdapter extends SuperBaseAdapter<Person> {

    public NameAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public int getCount() {
        return super.getCount() + 1;
    }

    @Override
    public Person getItem(int position) {
        // Position 0 yields null; with three people the count is 4 and position 2 returns the
        // second person.
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_plan_select_item, null);
        }
        TextView tv = (TextView) view.findViewById(R.id.name);
        // The first row is labelled directly because getItem has no person for it.
        if (position == 0) {
            tv.setText("全部");
        } else {
            tv.setText(getItem(position).name);
        }
        return view;
    }
}
