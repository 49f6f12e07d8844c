/*
 * Binds ProjectItem rows into the item_project_manage layout, using the inflater and item list
 * supplied by SuperBaseAdapter. Each call looks up the row's views and writes the name, leaders
 * and date range. It then uses completeStatus to show either a waiting label or a coloured
 * clip-drawable progress bar with its percentage text.
 */
package com.dalrirel.xqd.ui.operatecontrol.adapter;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.ProjectItem;
import com.dalrirel.xqd.utils.Utils;

public class ProjectManageAdapter extends SuperBaseAdapter<ProjectItem> {
    public ProjectManageAdapter(Activity ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (convertView == null) {
            // A recycled row is reused as it is, so every branch below must set both visibility
            // and text; otherwise a row would keep values from the item it showed before.
            view = mInflater.inflate(R.layout.item_project_manage, null, false);
        }

        ProjectItem item = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.name);
        TextView leader = (TextView) view.findViewById(R.id.leader);
        TextView twoleader = (TextView) view.findViewById(R.id.two_leader);
        TextView time = (TextView) view.findViewById(R.id.time);
        ImageView progress = (ImageView) view.findViewById(R.id.progress);
        TextView waitStart = (TextView) view.findViewById(R.id.wait_start);
        TextView progresstxt = (TextView) view.findViewById(R.id.progresstxt);

        title.setText(item.name);
        leader.setText("项目组长：" + item.leaderName);
        // An empty or missing deputy name clears the field instead of leaving text from an earlier
        // row.
        twoleader.setText(Utils.isNullOrEmpty(item.deputiesName) ? "" : "副组长：" + item.deputiesName);
        time.setText("开始~结束：" + item.startDate.replace("-", "/") + "~" + item.endDate.replace("-", "/"));

        // Status 0 hides the bar and the percentage and shows the waiting label. Statuses 1 to 4
        // each choose the drawable, the text colour and the label.
        if (item.completeStatus == 0) {
            progresstxt.setVisibility(View.INVISIBLE);
            waitStart.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        } else {
            progresstxt.setVisibility(View.VISIBLE);
            waitStart.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            switch (item.completeStatus) {
                case 1:
                    // 当前 进度
                    progress.setBackgroundResource(R.drawable.bg_project_progress_green);
                    progresstxt.setTextColor(0xFF1AA187);
                    // The int cast truncates, so a percentage of 45.6 shows as 45%.
                    progresstxt.setText("当前进度：" + (int) item.percentage + "%");
                    break;
                case 2:
                    // 按期完成
                    progress.setBackgroundResource(R.drawable.bg_project_progress_green);
                    progresstxt.setTextColor(0xFF1AA187);
                    progresstxt.setText("按期完成：" + (int) item.percentage + "%");
                    break;
                case 3:
                    // 当前 延迟
                    progress.setBackgroundResource(R.drawable.bg_project_progress_red);
                    progresstxt.setTextColor(0xFFED5564);
                    progresstxt.setText("当前进度：" + (int) item.percentage + "% (延迟)");
                    break;
                case 4:
                    // 延期完成 橙色
                    progress.setBackgroundResource(R.drawable.bg_project_progress_origin);
                    progresstxt.setTextColor(0xFFF8AB59);
                    progresstxt.setText("延期完成：" + (int) item.percentage + "%");
                    break;
            }

            // The cast assumes the backgrounds set above are clip drawables. A drawable level runs
            // from 0 to 10000, so a percentage of 45.6 gives level 4560 and 100 fills the bar.
            ClipDrawable progressDrawable = (ClipDrawable) progress.getBackground();
            if (progressDrawable != null) {
                progressDrawable.setLevel((int) (item.percentage * 100));
            }
        }

        return view;
    }
}
