/*
 * Shows departments as section rows, each with its name and member count, behind a made-up first
 * row that adds up every department. setData builds that row by summing the counts and merging and
 * name-sorting all members, then replaces the adapter data and notifies the list.
 */
package com.dalrirel.xqd.utils.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.base.bean.Dept;
import com.dalrirel.base.bean.Person;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class DeptAdapter extends SuperBaseAdapter<Dept> {

    public DeptAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public void setData(Collection<Dept> list) {
        // Aggregate row with id 0; for departments counting 3 and 5 it shows 8, and the list holds
        // three rows. Each department's mMember must be non-null for addAll.
        Dept dept = new Dept();
        dept.deptName = "全部";
        dept.deptId = 0;
        dept.mMember = new ArrayList<>();
        if (list != null) {
            for (Dept d : list) {
                dept.deptMemberCount += d.deptMemberCount;
                dept.mMember.addAll(d.mMember);
            }
        }
        // Sorts by Person.name with String.compareTo, so every name must be non-null.
        Collections.sort(dept.mMember, new Comparator<Person>() {
            @Override
            public int compare(Person lhs, Person rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });
        mData.clear();
        // With a null list the data stays empty, so not even the aggregate row appears.
        if (list != null) {
            mData.add(dept);
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflates only when no recycled row is offered.
            view = mInflater.inflate(R.layout.item_plan_search_section, null);
        }
        TextView section = (TextView) view.findViewById(R.id.sectionName);
        TextView sectionMemberCount = (TextView) view.findViewById(R.id.sectionCount);

        Dept dept = getItem(position);
        section.setText(dept.deptName);
        sectionMemberCount.setText(dept.deptMemberCount + "");

        return view;
    }
}
