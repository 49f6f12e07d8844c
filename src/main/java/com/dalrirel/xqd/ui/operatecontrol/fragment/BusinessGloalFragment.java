/*
 * Shows business entries from OperateGloaDetail in a ListView, using the same pattern as the
 * budget tab. inflaterWithData stores the list, and onCreateView passes it to a new
 * BusinessGloalAdapter. It reuses the fgm_budget layout.
 */
package com.dalrirel.xqd.ui.operatecontrol.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.operatecontrol.adapter.BusinessGloalAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;

import java.util.List;

public class BusinessGloalFragment extends BaseFragment {

    private ListView mLv;

    private BusinessGloalAdapter mAdapter;

    private List<OperateGloaDetail.Business> mList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdapter = new BusinessGloalAdapter(act());
        // Only the list stored at this moment reaches the adapter; later inflaterWithData calls do
        // not update it.
        mAdapter.setData(mList);

        // The root of fgm_budget is a ListView, so the inflated view is cast and returned
        // directly.
        mLv = (ListView) inflater.inflate(R.layout.fgm_budget,container,false);
        mLv.setAdapter(mAdapter);
        return mLv;
    }

    /**
     * Must be called before onCreateView for these rows to appear.
     */
    public void inflaterWithData(List<OperateGloaDetail.Business> list) {
        mList = list;
    }
}
