/*
 * Shows budget entries from OperateGloaDetail in a ListView. inflaterWithData stores the list
 * before the view is built, and onCreateView gives that stored list to a new adapter. A call made
 * after the view exists only replaces the field; the adapter never receives it.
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
import com.dalrirel.xqd.ui.operatecontrol.adapter.BudgetGloalAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.OperateGloaDetail;

import java.util.List;

public class BudgetGloalFragment extends BaseFragment {

    private ListView mLv;
    private List<OperateGloaDetail.Budget> mList;
    private BudgetGloalAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // act() supplies the Context. mList is still null here if inflaterWithData was never
        // called.
        mAdapter = new BudgetGloalAdapter(act());
        mAdapter.setData(mList);

        // The root of fgm_budget is the ListView itself, so it is cast directly and returned as
        // the fragment's view.
        mLv = (ListView) inflater.inflate(R.layout.fgm_budget,container,false);

        mLv.setAdapter(mAdapter);
        return mLv;
    }

    public void inflaterWithData(List<OperateGloaDetail.Budget> list) {
        mList = list;
    }
}
