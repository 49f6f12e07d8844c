/*
 * Searches plans by keyword plus department, user, date and cycle filters and shows the paged
 * results in a RecyclerView. Filter fields are set by the keyboard search action, the search
 * button or the PlanSearchFilter panels; each change calls search, which requests page 1 through
 * getRequest with every current field. Results go to mRequestCallback, which replaces or extends
 * the adapter. A ScrollControlBar above the list is moved by each scroll delta and repositioned
 * when scrolling stops.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.ui.myzone.FixHeaderHeightDecoration;
import com.dalrirel.xqd.ui.myzone.adapter.PlanListRecyclerAdapter;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.utils.PlanSearchFilter;
import com.dalrirel.xqd.widget.ScrollControlBar;

import java.util.List;

import okhttp3.Headers;

public class PlanSearchActivity extends BaseActivity {
    private PlanListRecyclerAdapter mAdapter;
    private EditText mInput;
    private ScrollControlBar mScrollControl;
    private RecyclerView mLv;

    /**
     * Department starts as the logged-in user's department; the other numeric filters start at 0
     * and the keyword at null until the filter panel or a search sets them.
     */
    private int mDept = User.getInstance().deptId;
    private int mUser;
    private int mYear;
    private int mMonth;
    private String mKey;
    private int mDay;
    private PlanSearchFilter mFilter;
    private int mCycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plan_search);
        setSupportBack(true);
        setTitle("计划查询");

        mScrollControl = (ScrollControlBar) findViewById(R.id.scrollControl);
        // The bar is measured at the exact screen width before layout so its height is known here
        // and can be reserved above the list by the item decoration.
        mScrollControl.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));


        mFilter = new PlanSearchFilter(mAct);
        mFilter.setOnFilterResultListener(mFilterResultListener);
        mFilter.setShowBelow(findViewById(R.id.cut_line));

        mAdapter = new PlanListRecyclerAdapter(mAct);
        mAdapter.setOnItemClickListener(mItemClick);
        mAdapter.addFooterView(createAndInitFooterView());

        mLv = (RecyclerView) findViewById(R.id.lv);
        mLv.setHasFixedSize(true);
        mLv.addItemDecoration(new FixHeaderHeightDecoration().setHeight(mScrollControl.getMeasuredHeight()));
        mLv.addOnScrollListener(mScrollListener);
        mLv.setLayoutManager(new LinearLayoutManager(mAct));
        mLv.setAdapter(mAdapter);


        mInput = (EditText) findViewById(R.id.search_input);
        mInput.setInputType(InputType.TYPE_CLASS_TEXT);
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mInput.addTextChangedListener(mInputChange);
        mInput.setOnEditorActionListener(mEditAction);
        setTargetIdsClickListener(mClick, R.id.search, R.id.name, R.id.data, R.id.cycle);

        setUseRefreshDelegate();
        search();
    }

    private TextView.OnEditorActionListener mEditAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the new search, and returning true marks the
                // search action as handled; other editor actions return false and keep their
                // default handling.
                imm.hideSoftInputFromWindow(mInput.getApplicationWindowToken(), 0);

                mKey = v.getText().toString();
                search();
                return true;
            }
            return false;

        }
    };

    private PagingListCallback<Plan> mRequestCallback = new PagingListCallback<Plan>(Plan.class) {
        @Override
        public void onSuccess(Headers headers, List<Plan> result, boolean isCache, Object... extra) {
            // extra[0] is the requested page; page 1 replaces the results so a new query never
            // mixes with the old one, later pages append, and a failure changes nothing.
            int currPage = (int) extra[0];
            if (currPage == 1) {
                mAdapter.setData(result);
            } else {
                mAdapter.addData(result);
            }
        }

        @Override
        public void onFailure(Exception e) {
        }
    };

    private void search() {
        // Always restarts from page 1; later pages are requested with the same fields, since
        // getRequest reads them each time.
        doRequest(1);
    }

    @Override
    public SimpleRequest getRequest(int page) {
        // Keyword, cycle, user, department and the year, month and day filters all go into every
        // page's URL, so changing any field only takes effect on the next search.
        return new SimpleRequest(URL.getPlanSearchUrl(mKey, mCycle, mUser, mDept, mYear, mMonth, mDay, page), mRequestCallback, false);
    }

    @Override
    public PagingListCallback getRequestCallback() {
        return mRequestCallback;
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search:
                    // The button reads the keyword straight from the input, so it behaves like the
                    // keyboard's search action.
                    mKey = mInput.getText().toString();
                    search();
                    break;
                case R.id.name:
                    mFilter.showSectionAndNamePanel();
                    break;
                case R.id.data:
                    mFilter.showDataPanel();
                    break;
                case R.id.cycle:
                    mFilter.showCyclePanel();
                    break;
            }
        }
    };
    private TextWatcher mInputChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private PlanSearchFilter.FilterResultListener mFilterResultListener = new PlanSearchFilter.FilterResultListener() {

        @Override
        public void onFilterResult(int dept, int user, int year, int month, int day, int cycle) {
            // The panel replaces all six filter values at once, while the typed keyword stays as
            // it was.
            mDept = dept;
            mUser = user;
            mYear = year;
            mMonth = month;
            mDay = day;
            mCycle = cycle;
            search();
        }
    };

    private SuperAdapter.OnItemClickListener mItemClick = new SuperAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The adapter position is used directly, as no header is added here; only a footer
            // follows the rows.
            Plan item = mAdapter.getItem(position);
            Intent intent = new Intent(mAct, PlanDetailActivity.class);
            intent.putExtra("planId", item.id);
            startActivity(intent);
        }
    };
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Each scroll delta moves the bar by the same amount, so it slides in step with the
            // list.
            mScrollControl.scrollBy(dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When scrolling stops, the first visible item position lets the bar settle into
                // its final place.
                int position = layoutManager.findFirstVisibleItemPosition();
                mScrollControl.decidePosition(position);
            }
        }
    };
}
