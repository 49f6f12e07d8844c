/*
 * Shows one task's detail screen, and lets the current user confirm unfinished items that they
 * lead. onCreate reads the task id from the intent, builds the list with a non-selectable header,
 * and starts the first detail request through LayoutHappen. mRequestCallback fills the header
 * TextViews and the adapter. A row tap opens one of two dialogs depending on taskType, and the
 * result goes to checkDXTask or checkDLTask. Both send a confirm request to mConfirmCallback,
 * which shows a toast and then re-requests the detail through the same mRequestCallback, so the
 * header and list redraw with the server's new state.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.LvShortPressShowListener;
import com.dalrirel.xqd.ui.myzone.adapter.TaskDetailAdapter;
import com.dalrirel.xqd.ui.myzone.bean.TaskDetail;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import okhttp3.Headers;

public class TaskDetailActivity extends BaseActivity {

    /**
     * Intent extra key; onCreate reads it with getIntExtra and treats -1 as absent.
     */
    public final static String TASK_ID = "taskid";
    /**
     * One client is shared by the first load (via LayoutHappen), the confirm requests and the
     * reloads after each confirm.
     */
    private HTTP mHttp = new HTTP(false);
    private TaskDetailAdapter mAdapter;
    private ListView mLv;
    /**
     * Stays -1 when the extra is missing, in which case onCreate builds no list, adapter or
     * request.
     */
    private int mTaskId;
    private View mHeaderView;
    private LayoutHappen mLayoutHappen;

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mAssigner;
    private TextView mSource;

    /**
     * 任务详情请求结果回调
     */
    private ObjectCallback<TaskDetail> mRequestCallback = new ObjectCallback<TaskDetail>(
            TaskDetail.class) {

        @Override
        public void onSuccess(Headers headers, TaskDetail result, boolean isCache,
                              Object... extra) {
            // The header was already added in onCreate, which older ListView versions require
            // before setAdapter, so the adapter is attached only here.
            mLv.setAdapter(mAdapter);

            // For example, week 12 gives "第12周任务"; the subtitle then shows the start and end dates
            // in parentheses.
            mTitle.setText(Utils.sformat("第%d周任务", result.header.week));
            mSubTitle.setText(Utils.sformat("(%s~%s)", result.header.startDate, result.header.endDate));
            mAssigner.setText(Utils.sformat("指派人：%s (%s)",
                    result.header.createrName, result.header.lastDateDesc));

            // The score line shows only for taskStatus 6; GONE, not INVISIBLE, lets the header
            // collapse the space for every other status, including on a reload.
            if (result.header.taskStatus == 6) {
                mSource.setVisibility(View.VISIBLE);
                mSource.setText(Utils.sformat("%d分", result.header.score));
            } else {
                mSource.setVisibility(View.GONE);
            }

            // The dl items are set first and the dx items are added after them, so they keep that
            // order in the list.
            mAdapter.setDataEx(result.dl);
            mAdapter.addData(result.dx);
        }

        @Override
        public void onFailure(Exception e) {

        }

    };

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions count the header row, so with one header, position 1 maps to
            // adapter index 0; the header itself is not selectable and gives no clicks.
            final TaskDetail.TaskItem item = mAdapter.getItem(position - mLv.getHeaderViewsCount());
            // Only items with completeStatus 0 whose leaderId equals the logged-in user's id
            // react; a tap on any other row does nothing.
            if (item.completeStatus == 0
                    && item.leaderId == User.getInstance().id) {
                if (item.taskType == 0) {
                    DialogUtils.showCheckDXDialog(mAct,
                            Utils.sformat(" (%s)", item.name),
                            new DialogUtils.DialogResult() {

                                @Override
                                public void onDialogResult(Object result) {
                                    // The dialog must deliver a Boolean: true is sent as status 1
                                    // and false as status 2.
                                    checkDXTask(item, (Boolean) result ? 1 : 2);
                                }
                            });
                } else {
                    DialogUtils.showCheckDLDialog(mAct,
                            Utils.sformat(" (%s)", item.name),
                            item.unit,
                            new DialogUtils.DialogResult() {

                                @Override
                                public void onDialogResult(Object result) {
                                    // The entered text goes unchanged into the confirm URL,
                                    // together with the item id.
                                    checkDLTask(item, (String) result);
                                }
                            });
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_detail);
        setTitle("任务详情");
        setSupportBack(true);

        mTaskId = getIntent().getIntExtra(TASK_ID, -1);
        if (mTaskId != -1) {
            mAdapter = new TaskDetailAdapter(mAct);
            mLv = (ListView) findViewById(R.id.lv);
            // Passing false makes the header non-selectable; it is added before any adapter is
            // set.
            mLv.addHeaderView(createAndInitHeaderView(), null, false);
            mLv.setOnTouchListener(new LvShortPressShowListener(mAct, mLv));
            mLv.setOnItemClickListener(mItemClick);

            SimpleRequest request = new SimpleRequest(URL.getTaskDetailUrl(mTaskId),
                    mRequestCallback).setUseCache(false);
            // LayoutHappen gets the client, the request and this activity, and run() starts the
            // first load; later reloads bypass it and go straight to mHttp.
            mLayoutHappen = new LayoutHappen(mHttp, request, this);
            mLayoutHappen.run();
        }
    }

    /**
     * Inflates the header and stores its four TextViews in fields; mRequestCallback writes to
     * them, so this must run before the first response.
     */
    private View createAndInitHeaderView() {
        View view = View.inflate(mAct, R.layout.header_task_detail, null);
        mHeaderView = view;
        mTitle = (TextView) view.findViewById(R.id.title);
        mSubTitle = (TextView) view.findViewById(R.id.subtitle);
        mAssigner = (TextView) view.findViewById(R.id.assigner);
        mSource = (TextView) view.findViewById(R.id.source);
        return view;
    }

    /**
     * A WaitingDialog listens to the request's status while it runs, and the response goes to
     * mConfirmCallback.
     */
    private void checkDLTask(TaskDetail.TaskItem task, String actualValue) {
        SimpleRequest request = new SimpleRequest(URL.getConfirmDlTaskUrl(task.id, actualValue));
        request.setRequestStatusListener(new WaitingDialog(mAct));
        request.setRequestCallback(mConfirmCallback);
        mHttp.execute(request);
    }

    /**
     * The status here is 1 or 2, from the check dialog's yes/no result.
     */
    private void checkDXTask(TaskDetail.TaskItem task, int status) {
        SimpleRequest request = new SimpleRequest(URL.getConfirmDxTaskUrl(task.id, status));
        request.setRequestStatusListener(new WaitingDialog(mAct));
        request.setRequestCallback(mConfirmCallback);
        mHttp.execute(request);
    }

    /**
     * Whether or not the server reports success, a successful response triggers a cache-free
     * reload of the detail, so the header and list reflect the new state.
     */
    private ObjectCallback<Status> mConfirmCallback = new ObjectCallback<Status>(Status.class) {

        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
            if (result.success) {
                Toast.makeText(mAct, "任务提交成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mAct, "任务提交失败，" + result.msg, Toast.LENGTH_SHORT).show();
            }
            SimpleRequest request = new SimpleRequest(URL.getTaskDetailUrl(mTaskId),
                    mRequestCallback).setUseCache(false);
            mHttp.execute(request);
        }

        @Override
        public void onFailure(Exception e) {
            // A transport failure shows a toast only; no reload happens, so the list keeps its
            // previous state.
            Toast.makeText(mAct, "任务提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    };

}
