/*
 * Lists the current user's projects page by page and opens the detail screen for a tapped project.
 * The base activity's refresh delegate asks getRequest for each page and sends the reply to
 * mCallback, which reads the page number from extra[0]. onCreate loads page 1 at once. The header
 * row is a search box that opens the separate search screen.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.operatecontrol.adapter.ProjectManageAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.ProjectItem;

import java.util.List;

import okhttp3.Headers;

public class ProjectManageActivity extends BaseActivity {

    private ProjectManageAdapter mAdapter;

    private ListView mLv;

    private PagingListCallback<ProjectItem> mCallback = new PagingListCallback<ProjectItem>(ProjectItem.class) {

        @Override
        public void onSuccess(Headers headers, List<ProjectItem> result, boolean isCache, Object... extra) {
            int currentPage = (int) extra[0];
            // Page 1 replaces the list so a reload starts fresh; later pages append to it.
            if (currentPage == 1) {
                mAdapter.setData(result);
            } else {
                mAdapter.addData(result);
            }

            // Checks the whole adapter, not just this page, so an empty later page does not bring
            // up the empty state.
            if (mAdapter.getCount() <= 0) {
                mLayoutHappen.setEmpty(true, "暂无项目");
            } else {
                mLayoutHappen.cancelEmpty();
            }
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_project_manager);

        setTitle("我的项目");
        setSupportBack(true);

        mAdapter = new ProjectManageAdapter(mAct);
        mLv = (ListView) findViewById(R.id.lv);

        // Header and footer are added before setAdapter, which older Android versions require;
        // passing false keeps them out of item clicks.
        mLv.addHeaderView(createAndInitHeader(), null, false);
        mLv.addFooterView(createAndInitFooterView(), null, false);

        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(mItemClick);

        setUseRefreshDelegate();
        requestWithLayoutHappen(1);
    }

    @Override
    public SimpleRequest getRequest(int page) {
        return new SimpleRequest(URL.getProjectList(page), mCallback, true);
    }

    @Override
    public PagingListCallback getRequestCallback() {
        return mCallback;
    }

    private View createAndInitHeader() {
        View view = LayoutInflater.from(mAct).inflate(R.layout.header_project_manage_txt, null, false);
        view.findViewById(R.id.search_input).setOnClickListener(mClick);
        return view;
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count the header, so with one header a tap on position 1 maps to
            // adapter index 0.
            ProjectItem item = mAdapter.getItem(position - mLv.getHeaderViewsCount());
            Intent intent = new Intent(mAct, ProjectDetailActivity.class);
            intent.putExtra("projectId", item.id);
            startActivity(intent);
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the search box opens the search screen instead of taking input here.
            startActivity(new Intent(mAct, ProjectManageSearchActivity.class));
        }
    };
}
