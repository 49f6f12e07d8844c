/*
 * Lists plans awaiting evaluation and lets the user evaluate them one at a time. onCreate loads
 * the list through LayoutHappen; tapping a row opens a dialog chosen by planType. The dialog's
 * result updates the row locally and is posted with commit, whose request runs on the same HTTP
 * instance LayoutHappen holds. A successful post reloads the list and sets hasDateChange, which
 * finish uses to decide whether to ask for a refresh.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.rubbish.bean.EvaluateSubmit;
import com.dalrirel.xqd.rubbish.bean.PlanDetail;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.LvShortPressShowListener;
import com.dalrirel.xqd.ui.myzone.adapter.CheckUserEvalutationAdapter;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.utils.DLWorkUtil;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * 评价待评价工作界面
 */
public class CheckUserEvalutationActivity extends BaseActivity {
    private ListView mLv;
    private CheckUserEvalutationAdapter mAdapter;
    private LayoutHappen mLayoutHappen;


    /**
     * Set only after the server reports a successful submission, so leaving the screen without
     * evaluating anything triggers no refresh.
     */
    private boolean hasDateChange;

    @Override
    public void finish() {
        // The refresh request is made before super.finish so it happens while this activity is
        // still finishing.
        if (hasDateChange)
            DataRefreshUtils.refreshMyZoneDateIfNeed();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkuser_evalutation);
        setSupportBack(true);
        setTitle("待评工作");
        mAdapter = new CheckUserEvalutationAdapter(mAct);
        mLv = (ListView) findViewById(R.id.lv);
        mLv.setAdapter(mAdapter);
        mLv.setOnTouchListener(new LvShortPressShowListener(mAct, mLv));
        mLv.setOnItemClickListener(mItemClick);
        SimpleRequest request = new SimpleRequest(URL.getCheckuserEvaluationUrl(), mCallback);
        // mLayoutHappen must be set here before any commit, because commit executes through
        // mLayoutHappen.getHttp().
        mLayoutHappen = new LayoutHappen(new HTTP(true), request, this).run();
    }

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final PlanItem item = mAdapter.getItem(position);
            // planType 1 asks for an actual value with its unit and derives the score locally;
            // every other planType asks directly for a score.
            if (item.planType == 1) {
                DialogUtils.showPJDLPlanDialogWithDefault(mAct, item.actualValue, item.unit, new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object result) {
                        //{'userId':1,'planDetailId':1,actualValue:89}
                        item.actualValue = (String) result;
                        item.evaluateStatus = 1;
                        // All three strings go through Double.valueOf, which throws
                        // NumberFormatException on non-numeric text and NullPointerException on
                        // null.
                        item.score = DLWorkUtil.getScore(Double.valueOf(item.targetValue), Double.valueOf(item.baseValue), Double.valueOf(item.actualValue));
                        // The row shows the new value before the server answers; if the post
                        // fails, the local edit stays until the list is reloaded.
                        mAdapter.notifyDataSetChanged();

                        EvaluateSubmit.Item postData = new EvaluateSubmit.Item();
                        postData.userId = item.userId;
                        postData.actualValue = Double.valueOf(item.actualValue);
                        postData.planDetailId = item.id;
                        commit(postData);
                    }
                });
            } else {
                // Rows with evaluateStatus 0 pass -1 to the popup, and evaluated rows pass their
                // current score.
                int i = item.evaluateStatus == 0 ? -1 : item.score;
                DialogUtils.showCheckPJResultPopupWindow(mAct, i, new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object result) {
                        //{"userId":1,"planDetailId":1,"score":1}
                        item.score = (Integer) result;
                        item.evaluateStatus = 1;
                        mAdapter.notifyDataSetChanged();

                        EvaluateSubmit.Item postData = new EvaluateSubmit.Item();
                        // Score plans post a score field, whereas the planType 1 branch posts
                        // actualValue instead.
                        postData.score = (Integer) result;
                        postData.userId = item.userId;
                        postData.planDetailId = item.id;
                        commit(postData);
                    }
                });
            }
        }
    };

    /**
     * The item is serialized with fastjson as the JSON body, and a WaitingDialog is attached as
     * the request's status listener.
     */
    private void commit(EvaluateSubmit.Item item) {
        SimpleRequest request = new SimpleRequest(URL.getCheckuserCoordination(), mDataCommitCallbakc, false);
        request.setPostJson(JSON.toJSONString(item));
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mLayoutHappen.getHttp().execute(request);
    }

    private ObjectCallback<PlanDetail> mCallback = new ObjectCallback<PlanDetail>(PlanDetail.class) {
        @Override
        public void onSuccess(Headers headers, PlanDetail result, boolean isCache, Object... extra) {
            // Rows are merged in the order dl, dx, lastUnfinished, and null groups are skipped.
            // For example, dl with 2 items, dx null and lastUnfinished with 1 item gives 3 rows
            // with the dl items first.
            List<PlanItem> list = new ArrayList<>();
            if (result.dl != null) list.addAll(result.dl);
            if (result.dx != null) list.addAll(result.dx);
            if (result.lastUnfinished != null) list.addAll(result.lastUnfinished);
            // An empty result shows the empty-state message, but the adapter still receives the
            // empty list, so old rows are cleared.
            if (list.isEmpty())
                mLayoutHappen.setEmpty(true, "暂无待评工作");
            mAdapter.setData(list);
        }

        @Override
        public void onFailure(Exception e) {

        }
    };

    private ObjectCallback<Status> mDataCommitCallbakc = new ObjectCallback<Status>(Status.class) {
        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
            if (result.success) {
                // Running LayoutHappen again reloads the list from the server, replacing the
                // locally edited rows.
                mLayoutHappen.run();
                hasDateChange = true;
                Toast.makeText(mAct, "评价成功", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mAct, "评价失败," + result.msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "评价失败,请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate ended before mLayoutHappen was assigned.
        if (mLayoutHappen != null)
            mLayoutHappen.onDestory();
    }
}
