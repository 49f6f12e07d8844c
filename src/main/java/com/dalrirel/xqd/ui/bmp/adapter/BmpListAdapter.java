/*
 * Feeds an expandable list with up to two groups, pending workflows and the user's in-progress
 * workflows, and leaves out a group whose list is empty. setData takes one WorkFlowRequest and
 * replaces both lists at once. The group type is derived from the group position together with
 * whether the pending list is empty. Counts, titles and child rows all go through that type. Each
 * child row's last view acts as a divider: it is hidden on the final row of the whole list and
 * inset on every row except the last one of its group.
 */
package com.dalrirel.xqd.ui.bmp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.rubbish.bean.WorkFlowRequest;
import com.dalrirel.xqd.ui.bmp.bean.MyWorkflow;
import com.dalrirel.xqd.ui.bmp.bean.WaitProcessWorkflow;

import java.util.ArrayList;
import java.util.List;

public class BmpListAdapter extends BaseExpandableListAdapter {
    /**
     * Used as group view types, so they must stay within 0..getGroupTypeCount()-1, that is 0 and
     * 1.
     */
    public static int TYPE_WAIT_PROCESS = 0;
    public static int TYPE_MY_WORKFLOW = 1;

    private Context mCtx;
    private LayoutInflater mInflater;
    public List<WaitProcessWorkflow> mWaitProcess = new ArrayList<>();
    public List<MyWorkflow> mWorkflow = new ArrayList<>();
    /**
     * 15 density-independent units in pixels, for example 30 px at density 2; used as the
     * divider's left inset.
     */
    private int margin;

    public BmpListAdapter(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        margin = (int) (ctx.getResources().getDisplayMetrics().density * 15);
    }

    public void setData(WorkFlowRequest data) {
        mWaitProcess.clear();
        mWorkflow.clear();
        // Both source lists must be non-null, since addAll with a null collection throws
        // NullPointerException.
        mWaitProcess.addAll(data.workflowProcessForMobleProcess);
        mWorkflow.addAll(data.myMobleWorkflowList);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Both lists filled gives 2 groups, one filled gives 1, and both empty gives 0.
        return (mWorkflow.isEmpty() ? 0 : 1) + (mWaitProcess.isEmpty() ? 0 : 1);
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // With no pending items the only group left is the user's own, so every position maps to
        // it. Otherwise pending comes first: position 0 is pending and position 1 is mine.
        if (mWaitProcess.isEmpty()) {
            return TYPE_MY_WORKFLOW;
        }
        return groupPosition == 0 ? TYPE_WAIT_PROCESS : TYPE_MY_WORKFLOW;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int type = getGroupType(groupPosition);
        return type == TYPE_WAIT_PROCESS ? mWaitProcess.size() : (type == TYPE_MY_WORKFLOW ? mWorkflow.size() : 0);
    }

    @Override
    public String getGroup(int groupPosition) {
        int type = getGroupType(groupPosition);
        return type == TYPE_MY_WORKFLOW ? "我的在途流程" : "待办流程";
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data is not exposed through here; getChildView reads the two lists directly by
        // position.
        return new Object();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Example: group 1, child 7 gives id 107. Ids stay distinct only while a group has fewer
        // than 100 children, and they are declared unstable anyway.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_bpm_group, null, false);
        }
        TextView tv = (TextView) view.findViewById(R.id.title);
        tv.setText(getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_bpm_child, null, false);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView user = (TextView) view.findViewById(R.id.user);
        TextView send_time = (TextView) view.findViewById(R.id.send_time);
        TextView delayTime = (TextView) view.findViewById(R.id.delayTime);
        int groupType = getGroupType(groupPosition);
        if (groupType == TYPE_MY_WORKFLOW) {
            MyWorkflow mwf = mWorkflow.get(childPosition);
            user.setText("当前经办人：" + mwf.getTaskUserName());
            title.setText(mwf.workflowDeployName);
            send_time.setText("发起时间：" + formatSendTime(mwf.createTime));
            delayTime.setText(mwf.taskRetentionTimeDesc);
        } else {
            WaitProcessWorkflow wpwf = mWaitProcess.get(childPosition);
            user.setText("发起人：" + wpwf.taskUserName);
            title.setText(wpwf.workflowDeployName);
            send_time.setText("发起时间：" + formatSendTime(wpwf.createTime));
            delayTime.setText(wpwf.taskRetentionTimeDesc);
        }

        // Only the final row of the last group hides its divider. INVISIBLE keeps the row's height
        // the same as the other rows.
        if (groupPosition == getGroupCount() - 1 && childPosition == getChildrenCount(groupPosition) - 1) {
            ViewGroup group = (ViewGroup) view;
            group.getChildAt(group.getChildCount() - 1).setVisibility(View.INVISIBLE);
        } else {
            ViewGroup group = (ViewGroup) view;
            View cut = group.getChildAt(group.getChildCount() - 1);
            cut.setVisibility(View.VISIBLE);
            // the last child of a group gets a full-width divider
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                ((ViewGroup.MarginLayoutParams) cut.getLayoutParams()).leftMargin = 0;
            } else {
                ((ViewGroup.MarginLayoutParams) cut.getLayoutParams()).leftMargin = margin;
            }
            // The margin was changed in place, so the params are set again to request a new
            // layout.
            cut.setLayoutParams(cut.getLayoutParams());
        }
        return view;
    }

    private String formatSendTime(String time) {
        // When the fifth character is '-' and more text follows, the first five characters are
        // dropped, so "abcd-efg" becomes "efg". A null time throws here.
        return time.length() > 5 && time.indexOf('-') == 4 ? time.substring(5) : time;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
