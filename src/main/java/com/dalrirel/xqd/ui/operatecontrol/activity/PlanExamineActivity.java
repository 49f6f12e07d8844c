/*
 * Shows one plan for approval and lets the user send it back, edit it, approve it, discard it or
 * comment on it. onCreate reads the "plan" extra, builds a ListView whose adapter shares the
 * planItems and comments lists, and runs the detail request. mRequestCallback either shows a
 * refusal reason or fills those lists and wires up the action buttons. Editing goes to
 * CreatePlanActivity with request code 10086; the returned PlanDetail replaces the rows and sets
 * isEdit. isEdit makes approval post the whole edited detail instead of approving by id. Approval
 * is only offered when every dx weight is set and all weights sum to exactly 100.
 */
package com.dalrirel.xqd.ui.operatecontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.db.PersonDB;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestCallback;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.adapter.ExamineAdapter;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.bean.CommitPlanProgressCommentResponse;
import com.dalrirel.xqd.bean.PlanProgressItem;
import com.dalrirel.xqd.rubbish.bean.PlanDetail;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.activity.CreatePlanActivity;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.utils.IMEUtils;
import com.dalrirel.xqd.utils.KeyboardUtils;
import com.dalrirel.xqd.utils.TimeUitl;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class PlanExamineActivity extends BaseActivity implements View.OnClickListener {

    private IMEUtils imeUtils;

    //网络相关
    private HTTP mHttp = new HTTP(true);

    //请求计划详情

    private ObjectCallback<PlanDetail> mRequestCallback = new ObjectCallback<PlanDetail>(PlanDetail.class) {
        // When canNotApprove is set, only result.reason is shown as the empty state and no button
        // gets a listener, so the screen stays read-only.
        @Override
        public void onSuccess(Headers headers, PlanDetail result, boolean isCache, Object... extra) {

            //首先判断是否允许审批
            if (result.canNotApprove) {
                //不允许审批就给出原因
                mLayoutHappen.setEmpty(true, result.reason);
            } else {
                //允许审批就设置
                setTargetIdsClickListener(PlanExamineActivity.this, R.id.tv_send_back, R.id.tv_edit, R.id.tv_approve, R.id.tv_add_comment);
                // Adds the right toolbar image and makes this activity its click listener.
                setSupportRight(true, R.drawable.selector_abandon, PlanExamineActivity.this);

                // 填充数据列表
                mPlanDetail = result;
                // From here mPlan is the server's header, so later plan ids and planProcesses come
                // from the loaded detail, not from the intent extra.
                mPlan = mPlanDetail.header;

                // Null lists are replaced with empty ones so the size() and addAll calls below
                // cannot throw. Later weight checks on mPlanDetail also see non-null lists.
                if (result.dx == null) {
                    result.dx = new ArrayList<>();
                }
                if (result.dl == null) {
                    result.dl = new ArrayList<>();
                }
                if (result.lastUnfinished == null) {
                    result.lastUnfinished = new ArrayList<>();
                }

                // Rows go in dl, dx, lastUnfinished order. For example, 2 dl, 3 dx and 1
                // lastUnfinished give 6 rows. The capacity counts only dx and dl; the ArrayList
                // grows for the rest.
                List<PlanItem> list = new ArrayList<PlanItem>(
                        result.dx.size() + result.dl.size());
                list.addAll(result.dl);
                list.addAll(result.dx);
                list.addAll(result.lastUnfinished);
                // planItems is the same instance the adapter holds, so it is cleared and refilled
                // in place rather than reassigned.
                planItems.clear();
                planItems.addAll(list);
                // Comments are replaced only when planProcesses is non-null; otherwise any earlier
                // entries stay.
                if (mPlan.planProcesses != null) {
                    comments.clear();
                    for (PlanProgressItem pp : mPlan.planProcesses) {
                        // Each progress entry gets a formatted time. Portrait and phone come from
                        // the local PersonDB only when that user is found there.
                        pp.setCreateTimeString(TimeUitl.format(pp.getCreateTime()));
                        Person p = dpHelper.query(pp.getUserId());
                        if(p != null){
                            pp.setPortraitUrl(p.pictureUrl);
                            pp.setPhone(p.phone);
                        }
                    }
                    comments.addAll(mPlan.planProcesses);
                }

                // A single notify is enough because the adapter renders both planItems and
                // comments.
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFailure(Exception e) {

        }
    };


    private ListView mLv;
    private PlanDetail mPlanDetail;
    private List<PlanItem> planItems;
    //计划数据
    private Plan mPlan;
    private ExamineAdapter adapter;
    /**
     * Becomes true only after CreatePlanActivity returns an edited detail. At approval it selects
     * pressEdit over pressDirect.
     */
    private boolean isEdit;

    //发回按钮的请求
    private ObjectCallback<Status> mSendbackCallback = new ObjectCallback<Status>(Status.class) {
        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {

            // On success the caller receives RESULT_OK and this screen closes; on refusal the
            // server's msg is appended to the toast.
            if (result.success) {
                Toast.makeText(mAct, "计划回退成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(mAct, "计划回退失败," + result.msg, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "计划回退失败,请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Shared by pressEdit and pressDirect, so both approval paths report and finish the same way.
     */
    private ObjectCallback<Status> mPressCallback = new ObjectCallback<Status> (Status.class){
        @Override
        public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
            if (result.success) {
                Toast.makeText(mAct, "审批成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                Toast.makeText(mAct, "计划审批失败  " + result.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "计划审批失败,请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };

    private List<PlanProgressItem> comments;
    private View llFooter;
    private View llComment;
    private View btnComment;
    private EditText etComment;
    /**
     * On success a local entry is built from the current User and the text held in comment. It is
     * inserted at index 0, so it shows first without reloading the detail. The input and the field
     * are then cleared. A response with isSuccess false changes nothing.
     */
    private RequestCallback commitCommentCallback = new ObjectCallback<CommitPlanProgressCommentResponse>(CommitPlanProgressCommentResponse.class) {
        @Override
        public void onSuccess(Headers headers, CommitPlanProgressCommentResponse result, boolean isCache, Object... extra) {
            if(result.isSuccess()){
                User me = User.getInstance();
                PlanProgressItem item = new PlanProgressItem();
                item.setPortraitUrl(me.pictureUrl);
                item.setPhone(me.phone);
                item.setUserName(me.name);
                item.setDeptName(me.deptName);
                item.setCreateTimeString("现在");
                item.setContent(comment);
                comments.add(0,item);
                adapter.notifyDataSetChanged();
                etComment.getText().clear();
                comment = "";
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(PlanExamineActivity.this,"评论提交失败",Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Text of the comment being submitted; commitCommentCallback reads it when the response
     * arrives.
     */
    private String comment;
    private PersonDB dpHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_plan_examine);
        setTitle("计划审批");
        setSupportBack(true);

        // The extra must be present: its id builds the detail URL, and createAndInitHeader reads
        // it before any detail has loaded.
        mPlan = (Plan) getIntent().getSerializableExtra("plan");
        dpHelper = new PersonDB(this);


        imeUtils = new IMEUtils(this);
        // When the soft keyboard hides, the comment bar is swapped back for the footer. This
        // undoes the tv_add_comment case in onClick.
        imeUtils.setOnIMEHappenListener(new IMEUtils.IMEHappenListneer() {
            @Override
            public void onSoftKeyboardHappen(boolean isShow, int imeHeight, int freeHeight) {
                if(!isShow){
                    llComment.setVisibility(View.GONE);
                    llFooter.setVisibility(View.VISIBLE);
                }
            }
        });

        llFooter = findViewById(R.id.ll_footer);
        llComment = findViewById(R.id.ll_comment);
        btnComment = findViewById(R.id.btn_comment);
        etComment = ((EditText) findViewById(R.id.et_comment));
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitComment();
            }
        });

        // Both lists must exist before the adapter is built, because it keeps these references and
        // the callbacks only mutate them.
        planItems = new ArrayList<>();
        comments = new ArrayList<>();
        adapter = new ExamineAdapter(this,planItems,comments);
        mLv = (ListView) findViewById(R.id.lv);
        // The header is added before setAdapter and passed as not selectable.
        mLv.addHeaderView(createAndInitHeader(), null, false);
        mLv.setAdapter(adapter);

        SimpleRequest request = new SimpleRequest(URL.getSPDetail(mPlan.id), mRequestCallback, true);
        // The LayoutHappen instance is kept so mRequestCallback can call setEmpty and onDestroy
        // can release it.
        mLayoutHappen = new LayoutHappen(mHttp, request, mAct).run();

    }
    private LayoutHappen mLayoutHappen;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLayoutHappen != null){
            mLayoutHappen.onDestory();
        }
    }

    private View createAndInitHeader() {
        ViewGroup inflate = (ViewGroup) View.inflate(mAct, R.layout.header_plan_evaluate, null);

        // The first two children of the shared header layout are hidden. Only the title and
        // subtitle are filled, from the intent's plan.
        inflate.getChildAt(0).setVisibility(View.GONE);
        inflate.getChildAt(1).setVisibility(View.GONE);


        ((TextView) inflate.findViewById(R.id.title)).setText(mPlan.getTitle());
        ((TextView) inflate.findViewById(R.id.subtitle)).setText(mPlan.getTimeRange());

        return inflate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10086 matches the startActivityForResult call in the tv_edit case. Rows are rebuilt in
        // the same dl, dx, lastUnfinished order, but mPlan keeps its earlier id.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            mPlanDetail = (PlanDetail) data.getSerializableExtra("planDetail");
            List<PlanItem> list = new ArrayList<PlanItem>(
                    mPlanDetail.dx.size() + mPlanDetail.dl.size());
            list.addAll(mPlanDetail.dl);
            list.addAll(mPlanDetail.dx);
            list.addAll(mPlanDetail.lastUnfinished);
            planItems.clear();
            planItems.addAll(list);

            adapter.notifyDataSetChanged();

            // Makes the next approval post this edited detail through pressEdit.
            isEdit = true;
        }
    }

    /**
     * Runs the discard request behind a WaitingDialog. A successful result returns RESULT_OK and
     * closes the screen.
     */
    private void discardExaminePlan() {
        SimpleRequest request = new SimpleRequest(URL.getDiscardExaminePlan(mPlan.id), new ObjectCallback<Status>(Status.class) {
            @Override
            public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
                if (result.success) {
                    Toast.makeText(mAct, "计划废弃成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(mAct, "计划废弃失败," + result.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "计划废弃失败,请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mHttp.execute(request);
    }

    @Override
    public void onClick(View v) {
        // Every case here gets a listener only in the success branch of mRequestCallback, so
        // mPlanDetail and the header-based mPlan are loaded when these run.
        switch (v.getId()) {
            case R.id.tv_add_comment:
                llFooter.setVisibility(View.GONE);
                llComment.setVisibility(View.VISIBLE);
                KeyboardUtils.showSoftInput(this,etComment);
                break;
            case R.id.tv_send_back:
                DialogUtils.showSendBackDialog(mAct, new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object obj) {
                        // The dialog's result is turned into text with toString and sent with the
                        // plan id through the send-back URL.
                        mHttp.execute(new SimpleRequest(URL.getPlanSendBack(mPlan.id, obj.toString()), mSendbackCallback).
                                setRequestStatusListener(new WaitingDialog(mAct)));
                    }
                });

                break;
            case R.id.tv_edit:
                Intent intent = new Intent(mAct, CreatePlanActivity.class);
                intent.putExtra("mode", CreatePlanActivity.MODE_EDIT_SP);
                intent.putExtra("planDetail", mPlanDetail);
                // The current mPlanDetail goes out as an extra; the edited copy comes back in
                // onActivityResult.
                startActivityForResult(intent, 10086);

                break;
            case R.id.tv_approve:
                // Unset weights are rejected first, because checkWeightOk unboxes every weight
                // with intValue. This check covers dx items only.
                if (!isAllConferenceWeightSet()) {
                    Toast.makeText(this, "有权数未设置,请设置", Toast.LENGTH_SHORT).show();
                } else {
                    int weight = checkWeightOk();

                    // Weights of 40, 35 and 25 sum to 100 and open the confirm dialog. A sum of
                    // 105 shows the over-100 toast, and 90 shows the under-100 toast.
                    if (weight == 100) {
                        DialogUtils.showSimpleCheckDialog(mAct, DialogUtils.ColorStyle.GREEN, "确认审批", "是否确认审批通过！", null, new DialogUtils.DialogResult() {
                            @Override
                            public void onDialogResult(Object obj) {
                                 if (isEdit) {
                                     pressEdit();
                                 } else {
                                     pressDirect();
                                 }
                            }
                        });
                    } else if (weight > 100) {
                        Toast.makeText(mAct, "所有计划权重之和大于100，请先前往修改在审批通过", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mAct, "所有计划权重之和小于100，请先前往修改在审批通过", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.right_img://废弃计划
                DialogUtils.showSimpleCheckDialog(mAct, DialogUtils.ColorStyle.GREEN, "废弃计划", "是否需要废弃该计划", null, new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object obj) {
                        discardExaminePlan();
                    }
                });
                break;
        }

    }

    /**
     * Returns true when dx is null or empty, and false at the first dx item with a null weight.
     */
    private boolean isAllConferenceWeightSet() {
        if (mPlanDetail.dx != null && !mPlanDetail.dx.isEmpty()) {
            for (PlanItem item : mPlanDetail.dx) {
                if (item.weight == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sums the integer weights of dl, dx and lastUnfinished; a null or empty list adds 0.
     */
    private int checkWeightOk() {
        int i = 0;

        if (mPlanDetail.dl != null && !mPlanDetail.dl.isEmpty()) {
            for (PlanItem item : mPlanDetail.dl) {
                i = i + item.weight.intValue();
            }
        }

        if (mPlanDetail.dx != null && !mPlanDetail.dx.isEmpty()) {
            for (PlanItem item : mPlanDetail.dx) {
                i = i + item.weight.intValue();
            }
        }
        if (mPlanDetail.lastUnfinished != null && !mPlanDetail.lastUnfinished.isEmpty()) {
            for (PlanItem item : mPlanDetail.lastUnfinished) {
                i = i + item.weight.intValue();
            }
        }

        return i;
    }

    /**
     * Posts the whole edited PlanDetail, serialized by fastjson, so the server gets the changes
     * and the approval in one request.
     */
    private void pressEdit() {
        String post = JSON.toJSONString(mPlanDetail);
        SimpleRequest request=new SimpleRequest(URL.getPlanEditPress());
        request.setPostJson(post);
        request.setRequestCallback(mPressCallback);
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mHttp.execute(request);
    }

    /**
     * Approves by plan id alone, with no item data sent.
     */
    private void pressDirect() {
        SimpleRequest request=new SimpleRequest(URL.getPlanDirectPress(mPlan.id),mPressCallback);
        request.setRequestStatusListener(new WaitingDialog(mAct));
        mHttp.execute(request);
    }
    /**
     * Text that is empty or only whitespace is refused. Otherwise the keyboard is hidden and a
     * separate HTTP(false) instance sends planId and content as GET parameters. The untrimmed text
     * is what gets sent and later shown.
     */
    private void commitComment(){
        comment = etComment.getText().toString();
        if(comment.trim().isEmpty()){
            Toast.makeText(this,"评论不能为空",Toast.LENGTH_SHORT).show();
        }else{
            KeyboardUtils.hideSoftInput(PlanExamineActivity.this,etComment);
            HTTP http = new HTTP(false);
            Map<String,String> param = new HashMap<>();
            param.put("planId",String.valueOf(mPlan.id));
            param.put("content",comment);
            http.request(URL.getAddPlanProgressCommentUrl(),"GET",param,commitCommentCallback);
        }
    }
}
