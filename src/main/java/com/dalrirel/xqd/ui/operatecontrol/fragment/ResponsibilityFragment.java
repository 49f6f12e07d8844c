/*
 * Shows responsibility entries below a header row that displays score values from
 * OperateGloaDetail.Header. inflaterWithData stores the header and the list, then onCreateView
 * builds the header from mHeader and attaches the adapter. Tapping the header's expand control
 * toggles a collapsible detail section and turns the arrow widget with it. The section's current
 * visibility decides which way the toggle goes.
 */
package com.dalrirel.xqd.ui.operatecontrol.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.operatecontrol.adapter.ResponsibilityGloalAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.ExtendRotateWidget;

import java.util.List;

public class ResponsibilityFragment extends BaseFragment {
    private ListView                     mLv;
    private ResponsibilityGloalAdapter   mAdapter;
    private List<OperateGloaDetail.Responsibility> mList;
    private OperateGloaDetail.Header     mHeader;
    private ExtendRotateWidget mExtendWidget;
    private AnimaHeightLinearLayout mSourceDetailLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdapter = new ResponsibilityGloalAdapter(act());
        mAdapter.setData(mList);

        mLv = (ListView) inflater.inflate(R.layout.fgm_budget, container, false);
        // The false flag makes the header row not selectable, and null attaches no data object to
        // it. Adding it before setAdapter keeps it working on older platform versions, which
        // require headers to be added first.
        mLv.addHeaderView(createAndIniHeader(), null, false);
        mLv.setAdapter(mAdapter);
        return mLv;
    }
    /**
     * The detail layout's isShow state decides the direction, so the arrow follows the section.
     * When the section is shown, it hides and the arrow closes; when hidden, it shows and the
     * arrow extends.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSourceDetailLayout.isShow()) {
                mSourceDetailLayout.hide();
                mExtendWidget.close();
            } else {
                mSourceDetailLayout.show();
                mExtendWidget.extend();
            }
        }
    };

    /**
     * Reads mHeader, so inflaterWithData must be called first. It also captures the two widgets
     * that mClick toggles, and those fields are set only after this method runs.
     */
    private View createAndIniHeader() {
        View v = View.inflate(act(), R.layout.header_responibility, null);
        v.findViewById(R.id.extend_detail).setOnClickListener(mClick);
        mExtendWidget = (ExtendRotateWidget) v.findViewById(R.id.extendArrow);
        mSourceDetailLayout = (AnimaHeightLinearLayout) v.findViewById(R.id.reward_detail_layout);
        TextView source = (TextView) v.findViewById(R.id.source);
        TextView t1 = (TextView) v.findViewById(R.id.t1);
        TextView t2 = (TextView) v.findViewById(R.id.t2);
        TextView t3 = (TextView) v.findViewById(R.id.t3);
        t1.setText("本年度目标绩效：" + mHeader.score);
        t2.setText("季绩效平均加权：" + mHeader.weightedScore);
        t3.setText("本年度综合绩效：" + mHeader.comprehensiveScore);
        // The large score display repeats comprehensiveScore, the same value shown in t3.
        source.setText(String.valueOf( mHeader.comprehensiveScore));
        return v;
    }

    /**
     * The parameters come header first, the opposite order from the manager tab's
     * inflaterWithData.
     */
    public void inflaterWithData(OperateGloaDetail.Header header, List<OperateGloaDetail.Responsibility> list) {
        mHeader = header;
        mList = list;
    }
}
