/*
 * Searches projects by typed text, shows the matches page by page in the same list layout as the
 * project list, and opens the detail screen for a tapped result. Nothing is requested when the
 * screen opens. Tapping the search button stores the text in mSearch and restarts at page 1. The
 * base activity's refresh delegate then builds each page request from mSearch through getRequest
 * and sends the replies to mCallback.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.operatecontrol.adapter.ProjectManageAdapter;
import com.dalrirel.xqd.ui.operatecontrol.bean.ProjectItem;
import com.dalrirel.xqd.utils.Utils;

import java.util.List;

import okhttp3.Headers;

public class ProjectManageSearchActivity extends BaseActivity {

    private ProjectManageAdapter mAdapter;

    private ListView mLv;

    /**
     * Current search text; every page request uses it, so later pages continue the same search.
     */
    private String mSearch;

    private EditText mInput;

    private PagingListCallback<ProjectItem> mCallback = new PagingListCallback<ProjectItem>(ProjectItem.class) {

        @Override
        public void onSuccess(Headers headers, List<ProjectItem> result, boolean isCache, Object... extra) {
            int currentPage = (int) extra[0];
            if (currentPage == 1) {
                mAdapter.setData(result);
            } else {
                mAdapter.addData(result);
            }

            // Counts the whole adapter, so the toast only appears when no loaded page has any
            // match.
            if (mAdapter.getCount() == 0) {
                Toast.makeText(mAct, "搜索不到相关项目", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show();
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

        mLv.addHeaderView(createAndInitHeader(), null, false);
        mLv.addFooterView(createAndInitFooterView(), null, false);

        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(mItemClick);

        // Must run after createAndInitHeader, which assigns mInput.
        Utils.showKeyboard(mAct, mInput);

        // No first request is made here, unlike the project list; the list stays empty until a
        // search is run.
        setUseRefreshDelegate();
    }

    @Override
    public PagingListCallback getRequestCallback() {
        return mCallback;
    }

    @Override
    public SimpleRequest getRequest(int page) {
        return new SimpleRequest(URL.getProjectSearchUrl(mSearch, page), mCallback, true);
    }

    private View createAndInitHeader() {
        View view = LayoutInflater.from(mAct).inflate(R.layout.header_project_manage, null, false);
        mInput = (EditText) view.findViewById(R.id.search_input);
        view.findViewById(R.id.search).setOnClickListener(mClick);
        return view;
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With one header, position 1 is adapter index 0.
            ProjectItem item = mAdapter.getItem(position - mLv.getHeaderViewsCount());
            Intent intent = new Intent(mAct, ProjectDetailActivity.class);
            intent.putExtra("projectId", item.id);
            startActivity(intent);
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchProjectWithTxt(mInput.getText().toString());
        }
    };

    /**
     * Restarting at page 1 makes the callback replace earlier results instead of appending to
     * them.
     */
    private void searchProjectWithTxt(String txt) {
        mSearch = txt;
        doRequest(1);
    }
}
