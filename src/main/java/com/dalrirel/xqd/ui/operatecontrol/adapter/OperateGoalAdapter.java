/*
 * Feeds an expandable list with goal categories as groups and the goals of each category as
 * children. setDate swaps in both lists and notifies; entry i of childs must hold the goals of
 * group i, since every count and lookup indexes childs by the group position. A recycled
 * convertView is reused, and every text in it is set anew.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Goals of one year: a group per category, a row per goal.
 */
public class OperateGoalAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    /**
     * Both lists start empty, so counts are 0 before the first setDate.
     */
    private List<String> mGroup = new ArrayList<String>();
    private List<List<OperateGloaInfo>> mChilds = new ArrayList<List<OperateGloaInfo>>();

    public OperateGoalAdapter(Activity ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public void setDate(List<String> group, List<List<OperateGloaInfo>> childs) {
        // The lists are held, not copied, so a caller that changes them later must notify again.
        mGroup = group;
        mChilds = childs;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Needs childs to have an entry at groupPosition, or get throws.
        return mChilds.get(groupPosition).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public OperateGloaInfo getChild(int groupPosition, int childPosition) {
        return mChilds.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids come from the goal's id, yet hasStableIds returns false, so the list doesn't
        // rely on ids staying fixed across data changes.
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_bpm_group, null, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_operate_goal, null, false);
        }
        OperateGloaInfo info = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.director)).setText("负责人：" + info.directorName);
        ((TextView) convertView.findViewById(R.id.score)).setText("综合得分 " + info.comprehensiveScore);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click callbacks.
        return true;
    }
}
