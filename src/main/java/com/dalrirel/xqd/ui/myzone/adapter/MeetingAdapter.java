/*
 * Lists meetings, each drawn into an item_meeting row with time range, room, a held or not-held
 * badge and, for status 5, a resolution progress bar. Statuses 4 and 5 count as held and any other
 * value as not held. On the last row, the row's trailing two children are hidden.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Meet;
import com.dalrirel.xqd.widget.PartLightTextView;

/**
 * 会议列表adapter
 */
public class MeetingAdapter extends SuperBaseAdapter<Meet> {


    public MeetingAdapter(Activity ctx) {
        super(ctx);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view = (ViewGroup)convertView;
        if (null == view) {
            view = (ViewGroup)mInflater.inflate(R.layout.item_meeting, null, false);
        }

        Meet meet = getItem(position);
        TextView title = (TextView)view.findViewById(R.id.title);
        PartLightTextView time = (PartLightTextView)view.findViewById(R.id.meeting_time);
        TextView status = (TextView)view.findViewById(R.id.meeting_status);
        TextView location = (TextView) view.findViewById(R.id.meeting_loacation);
        ImageView progress = (ImageView)view.findViewById(R.id.progress);
        TextView waitStart = (TextView)view.findViewById(R.id.wait_start);
        TextView progresstxt = (TextView)view.findViewById(R.id.progresstxt);

        String t = "会议时间：";
        // substring(5) drops the first five characters of each date. If either date is null or too
        // short, the exception is logged and t stays as the bare label.
        try {
            t = t + meet.startDate.substring(5) + " ~ " + meet.endDate.substring(5);
        } catch (Exception e) {
            ELog.printException(e);
        }
        // The label "会议时间：" is five characters, matching the index 5 passed here.
        time.setTextFromIndex(t, 5, 0xfff8ab59);
        title.setText(meet.name);
        location.setText("会议地点：" + meet.meetingRoomName);
        if (meet.status == 4 || meet.status == 5) {
            status.setBackgroundResource(R.mipmap.bg_gray_hollow);
            status.setTextColor(0xff999999);
            status.setText("已召开");
            if (meet.status == 5) {
                progress.setBackgroundResource(R.drawable.bg_project_progress_green);
                // confirmPrecent is treated as a fraction: ×100 gives the percent text and ×10000
                // gives the ClipDrawable level, whose range is 0–10000. For example, 0.35 gives
                // "35%" and level 3500; the casts truncate.
                progresstxt.setText("决议进度：" + (int) (meet.confirmPrecent * 100.0) + "%");
                ClipDrawable progressDrawable = (ClipDrawable) progress.getBackground();
                if (progressDrawable != null) {
                    progressDrawable.setLevel((int) (meet.confirmPrecent * 10000.0));
                }
                progresstxt.setVisibility(View.VISIBLE);
                waitStart.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
            } else {
                progresstxt.setVisibility(View.INVISIBLE);
                waitStart.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
            }
        } else {
            status.setBackgroundResource(R.mipmap.bg_dialog_cancel_n);
            status.setTextColor(0xff1aa187);
            status.setText("未召开");
            progresstxt.setVisibility(View.INVISIBLE);
            waitStart.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        }

        // cut line
        int count = view.getChildCount();
        // On the list's last row the last two children are hidden with GONE; on other rows both
        // are shown again, since a reused view may have had them hidden.
        if (position == getCount() - 1) {
            view.getChildAt(count - 1).setVisibility(View.GONE);
            view.getChildAt(count - 2).setVisibility(View.GONE);
        } else {
            view.getChildAt(count - 1).setVisibility(View.VISIBLE);
            view.getChildAt(count - 2).setVisibility(View.VISIBLE);
        }
        return view;
    }


}
