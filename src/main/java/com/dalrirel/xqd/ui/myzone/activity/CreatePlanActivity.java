/*
 * Builds, edits or adjusts a weighted plan made of rows held in three lists: DX rows, DL rows, and
 * unfinished rows carried over from before. onCreate reads the "mode" extra and chooses a setup
 * path. Create mode loads cycle info over HTTP, draft and send-back modes load a PlanDetail by
 * plan id, and the SP and PJ weight modes take a PlanDetail straight from the intent. Every row
 * feeds getTotalWeiget, and the sum must be exactly 100 before a final submit. Create, draft and
 * send-back modes post the rows as JSON; SP and PJ modes hand the edited PlanDetail back as the
 * activity result.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.rubbish.bean.PlanDetail;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.bean.AbsPlan;
import com.dalrirel.xqd.ui.myzone.bean.CreatePlanInfo;
import com.dalrirel.xqd.ui.myzone.bean.DLPlan;
import com.dalrirel.xqd.ui.myzone.bean.DXPlan;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.ui.myzone.bean.WorkDesResponce;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.ExtendRotateWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

public class CreatePlanActivity extends BaseActivity {
	/**
	 * Values of the "mode" extra; a missing or negative value makes onCreate finish the activity
	 * at once.
	 */
	public static final int MODE_CREATE = 0;
	public static final int MODE_EDIT_DRAFT = 1;
	public static final int MODE_EDIT_SP = 2;
	public static final int MODE_EDIT_SENDBACK = 3;
	@Deprecated
	public static final int MODE_EDIT_PJ_WEIGET = 4; 
	/**
	 * Request code for the work-description picker; its result fills in the last DL row in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CHOOSE_WORK_DES=0;
	private CreatePlanActivity mAct;

	// 当前的创建类型
	public int mCreateType;
	/**
	 * Holds the mode from the intent; addPlanWithData uses it to put each row into an editing
	 * mode, and the right button uses it to choose between posting and returning a result.
	 */
	public int mMode;
	private TextView mSubmitBtn;
	/**
	 * Indexed by mCreateType in titles, the cycle text and the cycle dialog, so mCreateType must
	 * be 0 to 3 when those run.
	 */
	public static String[] TYPE_TXT = { "周", "月", "季", "半年" };

	/**
	 * Used only by hideKeyboard.
	 */
	private InputMethodManager IME;

	// 内容容器
	private AnimaHeightLinearLayout mDXContent, mDLContent, mUnfinishContent;
	// 标题栏TXT
	private TextView mDxTitle, mDlTitle, mUnFinishTitle;

	// 三个计划集合
	private ArrayList<AbsPlan> mDXs = new ArrayList<AbsPlan>();
	private ArrayList<AbsPlan> mDLs = new ArrayList<AbsPlan>();
	/**
	 * mUFs only gets rows from loaded data; no click handler adds rows to it.
	 */
	private ArrayList<AbsPlan> mUFs = new ArrayList<AbsPlan>();

	// 总权重显示相关
	private TextView mTotalWeight;
	/**
	 * Shows the chosen cycle; its click listener is attached only after create info loads, because
	 * the dialog reads mCreatePlanInfo.
	 */
	private TextView mCycleSelect;

	/**
	 * In create mode this supplies seq and year for a new header; in other modes
	 * inflaterWithPlanDetail rebuilds it from the loaded header.
	 */
	public CreatePlanInfo.PlanCycle mSelectCycle;

	// web 相关
	private HTTP mHttp = new HTTP(false);
	/**
	 * Wraps the loading request and the empty layout; it is assigned only in create, draft and
	 * send-back modes.
	 */
	private LayoutHappen mLayoutHappen;

	private ObjectCallback<CreatePlanInfo> mCreatePlanCallback = new ObjectCallback<CreatePlanInfo>(CreatePlanInfo.class) {

		@Override
		public void onSuccess(Headers headers, CreatePlanInfo result, boolean isCache, Object... extra) {
			if (result.isError) {
				mLayoutHappen.setEmpty(true, result.errorMessage);
			} else {
				// Creation is allowed if either cycle allows it, and the current cycle is
				// preferred; if both refuse, the next cycle's message is shown and the form stays
				// hidden.
				boolean canCreate = result.currentPlanCycle.canCreate || result.nextPlanCycle.canCreate;
				if (!canCreate) {
					mLayoutHappen.setAlwaysHidle(result.nextPlanCycle.msg +"");
				} else {
					inflaterCycleWithCreateInfo(result.currentPlanCycle.canCreate ? result.currentPlanCycle : result.nextPlanCycle);
					mSubmitBtn.setEnabled(true);
					mCreatePlanInfo = result;
					mCycleSelect.setOnClickListener(mClick);
					// Carried-over unfinished items are added before the default row, so their
					// weights count toward the surplus check below.
					if (result.lastUnfinished != null && !result.lastUnfinished.isEmpty()) {
						for(PlanItem item : result.lastUnfinished){
							addPlanWithData(item);
						}
						updateUnFinishTitle();
						updateWeight();
					}
					// A blank DX row is seeded only while weight remains; for example, unfinished
					// items totalling 100 leave a surplus of 0 and no blank row is added.
					if(getSurplusWeiget() > 0){
						DXPlan defaultEmpty = new DXPlan(mAct,mDXContent);
						defaultEmpty.createPlanMode();
						defaultEmpty.setPlanDeleteListener(mPlanDelete);
						defaultEmpty.addWithoutAnima();
						mDXs.add(defaultEmpty);
						updateDXTitle();
					}
				}
			}
		}

		@Override
		public void onFailure(Exception e) {

		}
	};
	private ObjectCallback<PlanDetail> mRequestCallback = new ObjectCallback<PlanDetail>(PlanDetail.class) {
		@Override
		public void onSuccess(Headers headers, PlanDetail result, boolean isCache, Object... extra) {
			if (result.isError) {
				mLayoutHappen.setEmpty(false, result.errorMessage);
			} else {
				// Storing the detail makes makePlanDetail reuse its header, and it turns on the
				// draft prompt in checkAndSaveDraft for draft mode.
				mPlanDetail = result;
				inflaterWithPlanDetail(mPlanDetail);
				findViewById(R.id.weight_layout).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure(Exception e) {
			Toast.makeText(mAct, "数据刷新失败", Toast.LENGTH_SHORT).show();
		}
	};
	public PlanDetail mPlanDetail;
	/**
	 * Stays null until create info loads successfully; showSelectTimeDialog reads both of its
	 * cycles.
	 */
	private CreatePlanInfo mCreatePlanInfo;
	/**
	 * Set in SP, draft and send-back modes; otherwise it keeps its default 0.
	 */
	private int planId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_plan);
		this.mAct = this;
		IME = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mDXContent = (AnimaHeightLinearLayout) findViewById(R.id.dx_content);
		mDLContent = (AnimaHeightLinearLayout) findViewById(R.id.dl_content);
		mUnfinishContent = (AnimaHeightLinearLayout) findViewById(R.id.unfinish_content);
		mDxTitle = (TextView) findViewById(R.id.dx_title);
		mDlTitle = (TextView) findViewById(R.id.dl_title);
		mUnFinishTitle = (TextView) findViewById(R.id.unfinish_title);
		mTotalWeight = (TextView) findViewById(R.id.total_weight);
		mCycleSelect = (TextView) findViewById(R.id.select_time);

		mDXContent.setDefaultStatus(true);
		mDLContent.setDefaultStatus(true);
		mUnfinishContent.setDefaultStatus(true);

		findViewById(R.id.dx_bar).setOnClickListener(mClick);
		findViewById(R.id.dl_bar).setOnClickListener(mClick);
		findViewById(R.id.unfinish_bar).setOnClickListener(mClick);
		findViewById(R.id.add_dx).setOnClickListener(mClick);
		findViewById(R.id.add_dl).setOnClickListener(mClick);
		
		mMode = getIntent().getIntExtra("mode", -1);
		if (mMode < 0) {
			finish();
			return;
		}
		if (mMode == MODE_CREATE) {
			mCreateType = getIntent().getIntExtra("type", -1);
			initCreatePlanMode();
		} else if (mMode == MODE_EDIT_SP) {
			// 审批
			initSPMode();
		} else if (mMode == MODE_EDIT_DRAFT || mMode == MODE_EDIT_SENDBACK) {
			// The intent must carry a Plan under "plan"; its id and planCycle drive the edit
			// request.
			Plan plan = (Plan) getIntent().getSerializableExtra("plan");
			initEditDraftMode(plan);
		}else if(mMode == MODE_EDIT_PJ_WEIGET){
			initPJWeightMode();
		}
	}

	/**
	 * Reads the detail from the intent without any request, so the header must be present for
	 * planId and mCreateType.
	 */
	private void initSPMode() {
		setTitle("计划修改");
		setSupportBack(true);
		setSupportRightTxt(true, "确定", 0xFF0BB90A, mClick);
		findViewById(R.id.weight_layout).setVisibility(View.VISIBLE);

		mPlanDetail = (PlanDetail) getIntent().getSerializableExtra("planDetail");

		planId = mPlanDetail.header.id;
		mCreateType = mPlanDetail.header.planCycle;
		inflaterWithPlanDetail(mPlanDetail);
	}
	
	/**
	 * Like SP mode, this fills the form from the intent's detail, but it leaves planId and
	 * mCreateType as they are.
	 */
	private void initPJWeightMode() {
		setTitle("修改权数");
		setSupportBack(true);
		setSupportRightTxt(true, "确定", 0xFF0BB90A, mClick);
		findViewById(R.id.weight_layout).setVisibility(View.VISIBLE);
		
		mPlanDetail = (PlanDetail) getIntent().getSerializableExtra("planDetail");
		
		inflaterWithPlanDetail(mPlanDetail);
	}

	/**
	 * Submit starts disabled and is enabled in mCreatePlanCallback only once a cycle can be
	 * created.
	 */
	private void initCreatePlanMode() {
		setTitle("创建" + TYPE_TXT[mCreateType] + "计划");
		setSupportBack(true);

		mSubmitBtn = setSupportRightTxt(true, "提交", 0xFF0BB90A, mClick);
		findViewById(R.id.weight_layout).setVisibility(View.VISIBLE);
		mSubmitBtn.setEnabled(false);

		SimpleRequest request = new SimpleRequest(URL.getCreatePlanUrl(mCreateType), "GET").setRequestCallback(mCreatePlanCallback)
				.setUseCache(false).setIfHasCacheNotLoad(false);
		mLayoutHappen = new LayoutHappen(mHttp, request, (ViewGroup) findViewById(R.id.content_empty)).run();
	}

	/**
	 * Null lists are replaced with empty ones before the loops, so a missing section just shows no
	 * rows; after this, submitting still works on the detail's lists. mSelectCycle is rebuilt from
	 * the header with canCreate set true.
	 */
	private void inflaterWithPlanDetail(PlanDetail detail) {
		if(detail.dx == null)
			detail.dx = new ArrayList<PlanItem>();
		if(detail.dl == null)
			detail.dl = new ArrayList<PlanItem>();
		if(detail.lastUnfinished == null)
			detail.lastUnfinished = new ArrayList<PlanItem>();
		for (PlanItem item : detail.dx) {
			addPlanWithData(item);
		}
		for (PlanItem item : detail.dl) {
			addPlanWithData(item);
		}
		for (PlanItem item : detail.lastUnfinished) {
			addPlanWithData(item);
		}
		updateDXTitle();
		updateDLTitle();
		updateUnFinishTitle();
		updateWeight();

		inflaterHeader(detail.header);
		
		mSelectCycle = new CreatePlanInfo.PlanCycle();
		mSelectCycle.canCreate = true;
		
		mSelectCycle.year = detail.header.year;
		mSelectCycle.endDate = detail.header.endDate;
		mSelectCycle.startDate = detail.header.startDate;
		mSelectCycle.seq = detail.header.seq;
	}

	private void inflaterHeader(Plan plan) {

		// Dates are split on '-', and parts 1 and 2 are taken as month and day. Any date with
		// fewer than three parts throws ArrayIndexOutOfBoundsException. For example, seq 3 with
		// type 0 gives "第3周 " followed by the month and day range.
		String[] startTime = plan.startDate.split("-");
		String[] endTime = plan.endDate.split("-");
		mCycleSelect.setText(String.format(Locale.CHINESE, "第%d%s %s月%s日~%s月%s日", plan.seq, TYPE_TXT[mCreateType], startTime[1],
				startTime[2], endTime[1], endTime[2]));
	}

	/**
	 * Also makes the given cycle the selected one, so a later submit takes its seq and year.
	 */
	private void inflaterCycleWithCreateInfo(CreatePlanInfo.PlanCycle info) {
		mSelectCycle = info;
		String[] startTime = info.startDate.split("-");
		String[] endTime = info.endDate.split("-");
		mCycleSelect.setText(String.format(Locale.CHINESE, "第%d%s %s月%s日~%s月%s日", info.seq, TYPE_TXT[mCreateType], startTime[1],
				startTime[2], endTime[1], endTime[2]));
	}

	private void initEditDraftMode(Plan plan) {
		planId = plan.id;
		mCreateType = plan.planCycle;
		initEdit(plan);
	}

	@SuppressWarnings("unused")
	private void initSendBackMode(Plan plan) {
		initEdit(plan);
	}

	private void initEdit(Plan plan) {
		// mCreateType is set from the plan before the title indexes TYPE_TXT.
		mCreateType = plan.planCycle;
		setTitle("修改" + TYPE_TXT[mCreateType] + "计划");
		setSupportBack(true);

		setSupportRightTxt(true, "提交", 0xFF0BB90A, mClick);
		SimpleRequest request = new SimpleRequest(URL.getEditPlanUrl(plan.id), "GET").setRequestCallback(mRequestCallback).setUseCache(false)
				.setIfHasCacheNotLoad(false);
		mLayoutHappen = new LayoutHappen(mHttp, request, (ViewGroup) findViewById(R.id.content_empty)).run();
	}

	/**
	 * Can go negative when rows total more than 100; the add buttons block at 0 or below.
	 */
	public int getSurplusWeiget() {
		return 100 - getTotalWeiget();
	}

	/**
	 * Sums getWeidht over all three lists, including carried-over unfinished rows.
	 */
	public int getTotalWeiget() {
		int weight = 0;

		for (AbsPlan p : mDXs) {
			weight += p.getWeidht();
		}
		for (AbsPlan p : mDLs) {
			weight += p.getWeidht();
		}
		for (AbsPlan p : mUFs) {
			weight += p.getWeidht();
		}
		return weight;
	}

	/**
	 * 初始化时使用
	 * 
	 * @param data
	 */
	private void addPlanWithData(PlanItem data) {
		AbsPlan plan;
		// planType 0 goes to DX, 1 to DL, 2 to the unfinished list, 3 to a meeting-summary DX row,
		// and any other value falls back to a plain DX row.
		if (data.planType == 0) {
			plan = new DXPlan(mAct, mDXContent);
			mDXs.add(plan);
		} else if (data.planType == 1) {
			plan = new DLPlan(mAct, mDLContent);
			mDLs.add(plan);
		} else if (data.planType == 2) {
			plan = new DXPlan(mAct, mUnfinishContent);
			plan.unfinishMode();
			mUFs.add(plan);
		}else if (data.planType == 3) {
			plan = new DXPlan(mAct, mDXContent);
			plan.meetingSummaryMode();
			mDXs.add(plan);
		} else {
			plan = new DXPlan(mAct, mDXContent);
			mDXs.add(plan);
		}
		// The row's editing mode follows mMode; any other mode leaves the row in its default
		// state.
		if (mMode == MODE_CREATE || mMode == MODE_EDIT_DRAFT || mMode == MODE_EDIT_SENDBACK) {
			plan.createPlanMode();
		} else if (mMode == MODE_EDIT_SP) {
			plan.spPlanMode();
		} else if(mMode == MODE_EDIT_PJ_WEIGET){
			plan.pjEditQuanShuMode();
		}
		plan.addWithoutAnima();
		// The delete listener is set before inflater fills the row with data.
		plan.setPlanDeleteListener(mPlanDelete);
		plan.inflater(data);
		
	}

	private void submitPlan(final int status) {
		// Status 0 saves a draft and skips the weight, emptiness and input-completeness checks;
		// any other status needs a total of exactly 100 and at least one non-empty row.
		if (status != 0) {
			if (getSurplusWeiget() != 0) {
				Toast.makeText(mAct, "提示：所有计划权数之和必须等于100！", Toast.LENGTH_LONG).show();
				return;
			}
			if (!hasPlan()) {
				Toast.makeText(mAct, "你还没有创建任何计划！", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// With checks on, an incomplete row makes this null, and nothing is sent and no message is
		// shown.
		PlanDetail planDetail = makePlanDetail(status == 0 ? false : true);
		if (planDetail != null) {
			// When editing, this header is the loaded mPlanDetail.header, so the stored detail's
			// status changes too.
			planDetail.header.status = status;
			String postData = JSON.toJSONString(planDetail);

			SimpleRequest request = new SimpleRequest(URL.getSubmitPlanUrl(), postData, new ObjectCallback<Status>(Status.class) {
				@Override
				public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
					if (result.success) {
						if (status == 0) {
							Toast.makeText(mAct, "保存草稿成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mAct, "创建计划成功", Toast.LENGTH_SHORT).show();
						}
						DataRefreshUtils.refreshMyZoneDateIfNeed();
						// -1 is RESULT_OK, so callers can tell that a save happened.
						setResult(-1);
						finish();
					} else {
						Toast.makeText(mAct, "创建计划失败" + result.msg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Exception e) {
					Toast.makeText(mAct, "创建计划失败，请重新尝试", Toast.LENGTH_SHORT).show();
				}
			}, new WaitingDialog(mAct));

			mHttp.execute(request);
		}

	}

	private PlanDetail makePlanDetail(boolean needCheckOut) {
		PlanDetail detail = new PlanDetail();
		boolean isFinish = updateCurrentPlanItem(needCheckOut, detail);
		if (!isFinish) {
			detail = null;
		} else if (mPlanDetail != null) {
			// When a detail is loaded, its header is reused as is, keeping its id and its counts.
			detail.header = mPlanDetail.header;
		} else {
			// A new header counts only DX and DL rows; unfinished rows are sent in lastUnfinished
			// but are not counted.
			Plan header = new Plan();
			header.dlNum = detail.dl.size();
			header.dxNum = detail.dx.size();
			header.planCycle = mCreateType;
			header.seq = mSelectCycle.seq;
			header.year = mSelectCycle.year;
			detail.header = header;
		}
		return detail;
	}

	/**
	 * The new lists are attached to planDetail before the loops, so on a false return the detail
	 * keeps partly filled lists. In SP and PJ modes that detail is mPlanDetail itself.
	 */
	private boolean updateCurrentPlanItem(boolean checkout, PlanDetail planDetail) {
		List<PlanItem> dx = new ArrayList<PlanItem>();
		List<PlanItem> dl = new ArrayList<PlanItem>();
		List<PlanItem> uf = new ArrayList<PlanItem>();

		planDetail.dl = dl;
		planDetail.dx = dx;
		planDetail.lastUnfinished = uf;

		for (AbsPlan item : mDXs) {
			if (checkout && !item.isCompleteInput())
				return false;
			dx.add(item.toPlanItem());
		}
		for (AbsPlan item : mDLs) {
			if (checkout && !item.isCompleteInput())
				return false;
			dl.add(item.toPlanItem());
		}
		for (AbsPlan item : mUFs) {
			if (checkout && !item.isCompleteInput())
				return false;
			uf.add(item.toPlanItem());
		}
		return true;
	}

	/**
	 * True as soon as any row in any list is not empty.
	 */
	private boolean hasPlan() {
		for (AbsPlan p : mDXs) {
			if (!p.isEmpty())
				return true;
		}
		for (AbsPlan p : mDLs) {
			if (!p.isEmpty())
				return true;
		}
		for (AbsPlan p : mUFs) {
			if (!p.isEmpty())
				return true;
		}
		return false;
	}

	public boolean checkLastPlanNotEmpty(List<AbsPlan> list) {
		// True when the list is empty or its last row has content; this keeps the add buttons from
		// stacking a second blank row.
		return list.isEmpty() ? true : list.get(list.size() - 1).isEmpty() ? false : true;
	}

	public void shakeLast(List<AbsPlan> list) {
		if (!list.isEmpty()) {
			list.get(list.size() - 1).shake();
		}
	}

	/**
	 * Offers the current and next cycles, with mSelectCycle marked as chosen; a pick updates both
	 * the text and mSelectCycle.
	 */
	private void showSelectTimeDialog(final View view) {
		DialogUtils.showCreatePlanCycleSelect(mAct, view, TYPE_TXT[mCreateType], new CreatePlanInfo.PlanCycle[] {
				mCreatePlanInfo.currentPlanCycle, mCreatePlanInfo.nextPlanCycle }, mSelectCycle, new DialogUtils.DialogResult() {

			@Override
			public void onDialogResult(Object result) {
				CreatePlanInfo.PlanCycle cycle = (CreatePlanInfo.PlanCycle) result;
				inflaterCycleWithCreateInfo(cycle);
			}
		});
	}

	public View.OnClickListener mClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.dx_bar:
			case R.id.dl_bar:
			case R.id.unfinish_bar:
				AnimaHeightLinearLayout anima;
				if (v.getId() == R.id.dx_bar) {
					anima = mDXContent;
				} else if (v.getId() == R.id.dl_bar) {
					anima = mDLContent;
				} else {
					anima = mUnfinishContent;
				}
				// Toggling the arrow and the container together keeps the arrow in step with
				// whether the section is shown.
				if (anima.isShow()) {
					((ExtendRotateWidget) v.findViewById(R.id.arrows)).extend();
					anima.hide();
				} else {
					((ExtendRotateWidget) v.findViewById(R.id.arrows)).close();
					anima.show();
				}
				break;
			case R.id.add_dl:
				// A remaining weight of 0 or less blocks new rows; for example, rows totalling 100
				// leave a surplus of 0 and the add is refused.
				if (getSurplusWeiget() <= 0) {
					Toast.makeText(mAct, "剩余权数不足，无法继续创建计划", Toast.LENGTH_LONG).show();
					return;
				}
				if (checkLastPlanNotEmpty(mDLs)) {
					DLPlan dlplan = new DLPlan(mAct, mDLContent);
					dlplan.setPlanDeleteListener(mPlanDelete);
					dlplan.createPlanMode();
					dlplan.addPlan();
					mDLs.add(dlplan);
					updateDLTitle();
				} else {
					shakeLast(mDLs);
				}
				break;
			case R.id.select_time:
				showSelectTimeDialog(v);
				break;
			case R.id.add_dx:
				if (getSurplusWeiget() <= 0) {
					Toast.makeText(mAct, "剩余权数不足，无法继续创建计划", Toast.LENGTH_LONG).show();
					return;
				}
				if (checkLastPlanNotEmpty(mDXs)) {
					DXPlan dxplan = new DXPlan(mAct, mDXContent);
					dxplan.setPlanDeleteListener(mPlanDelete);
					dxplan.createPlanMode();
					dxplan.addPlan();
					mDXs.add(dxplan);
					updateDXTitle();
				} else {
					shakeLast(mDXs);
				}
				break;
			case R.id.right_txt:
				// Create, draft and send-back modes post with status 1, which runs the full checks
				// in submitPlan.
				if (mMode == MODE_CREATE || mMode == MODE_EDIT_DRAFT || mMode == MODE_EDIT_SENDBACK) {
					submitPlan(1);
				} else if (mMode == MODE_EDIT_SP || mMode == MODE_EDIT_PJ_WEIGET) {
					// Writes the rows back into mPlanDetail in place, then requires a total of
					// exactly 100; for example, 90 shows the "less than 100" message and keeps the
					// screen open.
					boolean isFinish = updateCurrentPlanItem(true, mPlanDetail);
					if (isFinish) {
						int weight = getTotalWeiget();
						if(weight > 100){
							Toast.makeText(mAct, "权重总数不能大于100，请修改后再提交", Toast.LENGTH_SHORT).show();
							return;
						}else if(weight < 100){
							Toast.makeText(mAct, "权重总数不能小于100，请修改后再提交", Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent();
						intent.putExtra("planDetail", mPlanDetail);
						setResult(-1, intent);
						finish();
						
					}
				}
				break;
			}
		}
	};
	private AbsPlan.PlanDeleteListener mPlanDelete = new AbsPlan.PlanDeleteListener() {
		@Override
		public void onDelete(AbsPlan plan) {
			// Only mDXs and mDLs are searched, so the title counts and weight are refreshed for
			// those lists.
			int inedex = mDXs.indexOf(plan);
			if (inedex != -1) {
				// When the first row is deleted and another remains, the AnimaHeightLinearLayout
				// that is the first child of the next row's view is hidden.
				if (inedex == 0 && mDXs.size() > 1) {
					((AnimaHeightLinearLayout) mDXs.get(1).mItemView.getChildAt(0)).hide();
				}
				mDXs.remove(inedex);
				updateDXTitle();
			}
			inedex = mDLs.indexOf(plan);
			if (inedex != -1) {
				if (inedex == 0 && mDLs.size() > 1) {
					((AnimaHeightLinearLayout) mDLs.get(1).mItemView.getChildAt(0)).hide();
				}
				mDLs.remove(inedex);
				updateDLTitle();
			}
			// Runs on every delete, so the total shown follows the removed row's weight.
			updateWeight();
		}
	};

	/**
	 * Titles show the row count in brackets when the list is not empty.
	 */
	private void updateDXTitle() {
		if (mDXs.isEmpty())
			mDxTitle.setText("定性计划");
		else
			mDxTitle.setText("定性计划 (" + mDXs.size() + ")");
	}

	private void updateDLTitle() {
		if (mDLs.isEmpty())
			mDlTitle.setText("定量计划");
		else
			mDlTitle.setText("定量计划 (" + mDLs.size() + ")");
	}

	private void updateUnFinishTitle() {
		if (mUFs.isEmpty())
			mUnFinishTitle.setText("上周未完成");
		else
			mUnFinishTitle.setText("上周未完成 (" + mUFs.size() + ")");
	}

	public void updateWeight() {
		// 100 minus the surplus is just the current total, for example 70 when 30 remains.
		mTotalWeight.setText(String.valueOf(100 - getSurplusWeiget()));
	}

	@Override
	public void onBackPressed() {
		// When the draft dialog is shown, the back press is consumed and the activity stays open.
		if (!checkAndSaveDraft()) {
			super.onBackPressed();
		}
	}

	private boolean checkAndSaveDraft() {
		// Create and send-back modes always check for edits, draft mode checks only after its
		// detail has loaded, and SP and PJ modes never prompt.
		if ((mPlanDetail != null || mMode != MODE_EDIT_DRAFT) && mMode != MODE_EDIT_SP && mMode != MODE_EDIT_PJ_WEIGET) {
			for (AbsPlan p : mDXs) {
				if (p.checkIsEdit()) {
					goCheckSaveDraft();
					return true;
				}
			}
			for (AbsPlan p : mDLs) {
				if (p.checkIsEdit()) {
					goCheckSaveDraft();
					return true;
				}
			}
			for (AbsPlan p : mUFs) {
				if (p.checkIsEdit()) {
					goCheckSaveDraft();
					return true;
				}
			}
		}
		return false;
	}

	private void goCheckSaveDraft() {
		DialogUtils.showSaveDraftDialog(mAct, new DialogUtils.DialogResult() {

			@Override
			public void onDialogResult(Object result) {
				// Status 0 saves as a draft without the weight and completeness checks.
				submitPlan(0);
			}
		});
	}

	public void hideKeyboard() {
		// Hides the keyboard using the DX container's window token, only while the input method is
		// active.
		if (IME.isActive()) {
			IME.hideSoftInputFromWindow(mDXContent.getApplicationWindowToken(), 0);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chosen description is applied to the last DL row, so mDLs must hold at least one
		// row. Its description and both unit fields get the chosen values and are disabled against
		// later typing.
		switch(requestCode){
		case REQUEST_CODE_CHOOSE_WORK_DES:
			if(resultCode == RESULT_OK){
				WorkDesResponce.WorkDescription workDescription=(WorkDesResponce.WorkDescription) data.getSerializableExtra("data");
				DLPlan dlPlan=(DLPlan) mDLs.get((mDLs.size()-1));
				EditText etDesInput=dlPlan.getmDescribeInput();
				EditText etTargetUnit=dlPlan.getmUnit1();
				EditText etLeastUnit=dlPlan.getmUnit2();
				
				etDesInput.setEnabled(false);
				etTargetUnit.setEnabled(false);
				etLeastUnit.setEnabled(false);
				
				etDesInput.setText(workDescription.getName());
				etTargetUnit.setText(workDescription.getUnit());
				etLeastUnit.setText(workDescription.getUnit());
			}
			break;
		}
	}

	public int getCreateType() {
		return mCreateType;
	}
	
	/**
	 * Returns 0 in create mode and in PJ weight mode, where planId is never set.
	 */
	public int getPlanId(){
		return planId;
	}
	
}
