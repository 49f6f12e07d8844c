/*
 * Builds each row of a list of meeting follow-up tasks. It fills the task name and the people and
 * date labels from a MeetTrack, then styles one status badge. The badge checks its cases in a
 * fixed priority: completed first, then closed, then in progress, then the reminder state. No view
 * holder is kept, so the six child views are looked up again on every bind.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.myzone.bean.MeetTrack;

public class MeetingTraceAdapter extends SuperBaseAdapter<MeetTrack> {
    /**
     * Horizontal and vertical badge padding in pixels, converted from dp by Config.DENSITY and
     * truncated to int. For example, a density of 2.0 gives 28 and 6.
     */
    private int padding14 = (int) (14 * Config.DENSITY);
    private int padding3 = (int) (3 * Config.DENSITY);
    /**
     * Field initializers run after super(ctx) returns, so this relies on the superclass
     * constructor having already set mCtx.
     */
    private ColorStateList mOrigin = mCtx.getResources().getColorStateList(R.color.dialog_hollow_origin);

    public MeetingTraceAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_meeting_trace, null, false);
        }

        MeetTrack item = getItem(position);

        TextView planStatus = (TextView) convertView.findViewById(R.id.plan_status);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView director = (TextView) convertView.findViewById(R.id.director);
        TextView checkUser = (TextView) convertView.findViewById(R.id.checkUser);
        TextView completeTime = (TextView) convertView.findViewById(R.id.complete_time);
        TextView coordinate = (TextView) convertView.findViewById(R.id.coordinate);

        title.setText(item.name);
        director.setText("负责人：" + item.directorName);
        checkUser.setText("检查人：" + item.checkUserName);
        completeTime.setText("预计完成时间：" + item.estimateDate);
        coordinate.setText("配合人：" + item.cooperationName);

        // A completed task shows as completed even if it is also closed or can be reminded. Every
        // branch sets text, text colour and background, so a recycled row never keeps the previous
        // row's badge style.
        if (item.completeStatus == 1) {
            planStatus.setText("已完成");
            planStatus.setTextColor(0xffffffff);
            planStatus.setBackgroundResource(R.drawable.ico_green_solid_btn);
        } else if (item.isClosed) {
            planStatus.setText("已关闭");
            planStatus.setBackgroundResource(R.mipmap.bg_gray_hollow);
            planStatus.setTextColor(0xff999999);
        } else if (!item.canReminders) {
            planStatus.setText("进行中");
            planStatus.setTextColor(mOrigin);
            planStatus.setBackgroundResource(R.drawable.ico_origin_hollow_btn);
        } else {
            planStatus.setText("催办");
            planStatus.setTextColor(mOrigin);
            planStatus.setBackgroundResource(R.drawable.ico_origin_hollow_btn);
        }
        // Padding is applied after the background, because setting a background drawable can
        // replace the view's padding with the drawable's own padding.
        planStatus.setPadding(padding14, padding3, padding14, padding3);

        return convertView;
    }
}
