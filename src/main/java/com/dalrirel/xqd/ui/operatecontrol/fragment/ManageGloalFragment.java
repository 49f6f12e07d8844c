/*
 * Lists manager entries from OperateGloaDetail and sets the adapter's type from the header's
 * targetType. inflaterWithData must run before onCreateView, because building the view reads both
 * the stored list and mHeader. mHeader is dereferenced there, so it must be non-null.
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
import com.dalrirel.xqd.ui.operatecontrol.adapter.ManageGloalAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;

import java.util.List;

public class ManageGloalFragment extends BaseFragment {

    private ListView mLv;

    private ManageGloalAdapter mAdapter;

    private List<OperateGloaDetail.Manager> mList;

    private OperateGloaDetail.Header mHeader;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdapter = new ManageGloalAdapter(act());
        // The header's targetType becomes the adapter's type, alongside the row data.
        mAdapter.setType(mHeader.targetType);
        mAdapter.setData(mList);

        mLv = (ListView) inflater.inflate(R.layout.fgm_budget,container,false);
        mLv.setAdapter(mAdapter);
        return mLv;
    }

    /**
     * Stores both values for the next onCreateView; header must not be null.
     */
    public void inflaterWithData(List<OperateGloaDetail.Manager> list, OperateGloaDetail.Header header) {
        mList = list;
        mHeader = header;
    }
}
