/*
 * Binds Workflow items into list rows whose content depends on a mode chosen with setType: draft,
 * doing, complete or my-do. Each row's tips view is a status or action button tagged with its
 * item. Taps on it go through the shared mClick to the listener set with setOnActionClickListener,
 * which receives that workflow. In complete and my-do modes, item.status also decides the button's
 * label and colour and which time label is shown.
 */
package com.dalrirel.xqd.ui.bmp.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.bmp.bean.Workflow;

public class WorkflowAdapter extends SuperBaseAdapter<Workflow> {
    public static int TYPE_DRAFT = 0;
    public static int TYPE_DOING = 1;
    public static int TYPE_COMPLETE = 2;
    public static int TYPE_MY_DO = 3;

    /**
     * Defaults to TYPE_DRAFT until setType is called.
     */
    private int mType = 0;
    private ActionClickListener mListener;

    public WorkflowAdapter(Activity ctx) {
        super(ctx);
    }

    public void setType(int type) {
        mType = type;
    }

    public void setOnActionClickListener(ActionClickListener l) {
        mListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A recycled row keeps whatever the previous bind set. Rows stay consistent because
            // the mode is fixed per adapter, and in my-do mode each status branch resets
            // currentUser and delay_title itself.
            view = mInflater.inflate(R.layout.item_work_flow, null, false);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tips = (TextView) view.findViewById(R.id.tips);
        TextView initiator = (TextView) view.findViewById(R.id.initiator);
        TextView currentUser = (TextView) view.findViewById(R.id.currentUser);
        TextView nomber = (TextView) view.findViewById(R.id.nomber);
        TextView start_time = (TextView) view.findViewById(R.id.start_time);
        TextView delay_time = (TextView) view.findViewById(R.id.delay_time);
        TextView delay_title = (TextView) view.findViewById(R.id.delay_title);

        Workflow item = getItem(position);
        title.setText(item.workflowDeployName);
        nomber.setText(String.format("单号：%s", item.billNo));

        // The tag carries the item, so the single shared click listener knows which workflow was
        // tapped.
        tips.setTag(item);
        tips.setOnClickListener(mClick);
        if (mType == TYPE_DOING) {
            start_time.setText(String.format("发起时间：%s", formatSendTime(item.startDate)));
            initiator.setText(String.format("当前经办人：%s", item.taskUserName));
            delay_time.setText(item.taskRetentionTimeDesc);
            setStatusButtonStyle(tips, View.VISIBLE, "催办", R.mipmap.ico_green_hollow_btn_n, 0xff1aa187);
        } else if (mType == TYPE_COMPLETE) {
            start_time.setText(String.format("发起时间：%s", formatSendTime(item.startDate)));
            initiator.setText(String.format("发起人：%s", item.userName));
            delay_title.setText("总耗时：");
            delay_time.setText(item.taskRetentionTimeDesc);
            // Hidden first, then shown only for status 2 or -1; any other status leaves a
            // completed row without a button.
            tips.setVisibility(View.GONE);
            if (item.status == 2) {
                setStatusButtonStyle(tips, View.VISIBLE, "办结", R.mipmap.ico_origin_hollow_btn_n, 0xfff8ab59);
            } else if (item.status == -1) {
                setStatusButtonStyle(tips, View.VISIBLE, "中止", R.mipmap.ico_origin_hollow_btn_n, 0xfff8ab59);
            }
        } else if (mType == TYPE_DRAFT) {
            start_time.setText(String.format("发起时间：%s", formatSendTime(item.createTime)));
            initiator.setText(String.format("发起人：%s", item.userName));
            delay_time.setVisibility(View.GONE);
            delay_title.setVisibility(View.GONE);
            setStatusButtonStyle(tips, View.VISIBLE, "删除", R.mipmap.ico_red_hollow_btn_n, 0xffed5564);
        } else if (mType == TYPE_MY_DO) {
            start_time.setText(String.format("发起时间：%s", formatSendTime(item.startDate)));
            delay_time.setText(item.taskRetentionTimeDesc);
            initiator.setText(String.format("发起人：%s", item.userName));
            // Status 2 and -1 both show the total elapsed time and hide the current handler. Any
            // other status shows the urge button, the current handler and the retention-time
            // label.
            if (item.status == 2) {
                setStatusButtonStyle(tips, View.VISIBLE, "办结", R.mipmap.ico_origin_hollow_btn_n, 0xfff8ab59);
                currentUser.setVisibility(View.INVISIBLE);
                delay_title.setText("总耗时：");
            } else if (item.status == -1) {
                setStatusButtonStyle(tips, View.VISIBLE, "中止", R.mipmap.ico_origin_hollow_btn_n, 0xfff8ab59);
                currentUser.setVisibility(View.INVISIBLE);
                delay_title.setText("总耗时：");
            } else {
                setStatusButtonStyle(tips, View.VISIBLE, "催办", R.mipmap.ico_green_hollow_btn_n, 0xff1aa187);
                currentUser.setVisibility(View.VISIBLE);
                currentUser.setText(String.format("当前经办人：%s", item.taskUserName));
                delay_title.setText("滞留时间：");
            }
        }

        return view;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener registered the tap is ignored.
            if (mListener != null) {
                Workflow wf = (Workflow) v.getTag();
                mListener.onActionClick(wf);
            }
        }
    };

    private String formatSendTime(String time) {
        // Null becomes an empty string. Otherwise the time is cut the same way as in
        // BmpListAdapter, for example "abcd-efg" becomes "efg".
        if (time == null) {
            time = "";
        } else {
            time = time.length() > 5 && time.indexOf('-') == 4 ? time.substring(5) : time;
        }
        return time;
    }

    private void setStatusButtonStyle(TextView tv, int visible, String title, int bg, int txtColor) {
        tv.setVisibility(visible);
        // Text, colour and background are only applied when the button is visible; a hidden button
        // keeps its previous style.
        if (visible == View.VISIBLE) {
            tv.setText(title);
            tv.setTextColor(txtColor);
            tv.setBackgroundResource(bg);
        }
    }

    /**
     * Receives the workflow bound to the row whose button was tapped.
     */
    public interface ActionClickListener {
        void onActionClick(Workflow wf);
    }
}
