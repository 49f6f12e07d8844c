/*
 * Shows one plan's details. It loads the plan detail by planId or detailId, feeds the items, temp
 * tasks, accidents and progress comments to a list adapter, and builds a header with the title, a
 * score breakdown and a coordinator-evaluation panel. Tapping a row of the user's own approved
 * plan opens a completion dialog; a successful submit reloads the detail and sets a flag so that
 * finish refreshes the my-zone data. mPlan and mPlanDetail are set only by mRequestCallback, and
 * the click handlers, the add-task action and the evaluation dialog all read them.
 */
package com.dalrirel.xqd.ui.myzone.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.activity.business_management.CreateTempTaskActivity;
import com.dalrirel.xqd.adapter.PlanDetailAdapter;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.core.DataRefreshUtils;
import com.dalrirel.xqd.bean.CommitPlanProgressCommentResponse;
import com.dalrirel.xqd.bean.PlanProgressItem;
import com.dalrirel.xqd.bean.TempTask;
import com.dalrirel.xqd.rubbish.bean.CoordinationtorEvalutationPost;
import com.dalrirel.xqd.rubbish.bean.PlanDetail;
import com.dalrirel.xqd.rubbish.bean.RewardItem;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.myzone.bean.Plan;
import com.dalrirel.xqd.ui.myzone.bean.PlanItem;
import com.dalrirel.xqd.utils.KeyboardUtils;
import com.dalrirel.xqd.utils.TimeUitl;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.dalrirel.xqd.widget.AnimaHeightLinearLayout;
import com.dalrirel.xqd.widget.ExtendRotateWidget;
import com.dalrirel.xqd.widget.Space;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

/**
 * 计划详情界面
 */
public class PlanDetailActivity extends BaseActivity {
	/** 是否显示添加临时任务按钮 */
	public static final String KEY_SHOW_ADD_TEMP_TASK = "show_add_temp_task";
	/**
	 * 从plan页面进入本页面的类型，传入的数据是planId
	 */
	public static final int TYPE_FROM_PLAN_ID = 0;
	/**
	 * 传入的数据是detailId的进入类型
	 */
	public static final int TYPE_FROM_DETAIL_ID = 1;

	/**
	 * Intent extra flag; when true, a successful new-task result also refreshes the my-zone data.
	 */
	public static final String KEY_MY_PLAN = "my_plan";

	/** 新建任务的请求码 */
	public static final int REQUEST_CODE_NEW_TASK = 0;

	private ListView lv;

	private PlanDetailAdapter adapter;

	private View mHeaderView;

	private LayoutHappen mLayoutHappen;

	private TextView tvPlanItemStatus;
	/**
	 * Read from the "canControl" extra, defaulting to true; when false, row taps do nothing.
	 */
	private boolean canControl;// 当前计划是否可控制
	/**
	 * Selects which detail URL is used, in onCreate and again when the list is reloaded after a
	 * new task.
	 */
	private int mType;
	/**
	 * Filled from the loaded plan's id in mRequestCallback, so it stays 0 until the first response
	 * arrives; commitComment sends this value.
	 */
	private int planId;
	private int detailId;
	/**
	 * Set after a successful item submit so that finish triggers the my-zone refresh.
	 */
	private boolean hasDateChange;
	private boolean myPLan;

	private HTTP mHttp = new HTTP(true);

	private EditText etComment;

	/**
	 * Kept as a field because commitCommentCallback builds the local comment row from it after the
	 * request returns.
	 */
	private String comment;// 用户评论

	private ExtendRotateWidget mExtendRotate;
	private AnimaHeightLinearLayout mExtendLayout;

	/**
	 * Pixel sizes converted from dp once, used for the margins, divider height and padding of the
	 * score breakdown rows.
	 */
	private int leftMargin = UnitUtils.dp2px(40f);
	private int rifhtMargin = UnitUtils.dp2px(15f);
	private int cutHeight = UnitUtils.dp2px(0.5f);
	private int padding = UnitUtils.dp2px(13f);

	private AnimaHeightLinearLayout mEvaluationCoordinationtor;

	private Plan mPlan;
	private PlanDetail mPlanDetail;

	/**
	 * Shared by the evaluation panel and the expand control; the second case toggles the reward
	 * breakdown and its arrow together, based on whether the layout is currently shown.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.evaluationCoordinationtor:
				showEvaluationCoordinationtorDialog();
				break;
			case R.id.extend_detail:
				if (mExtendLayout.isShow()) {
					mExtendLayout.hide();
					mExtendRotate.close();
				} else {
					mExtendLayout.show();
					mExtendRotate.extend();
				}
				break;
			}
		}
	};

	/**
	 * On success, appends a locally built comment (current user's portrait, phone, name and
	 * department, time shown as "现在") instead of reloading the detail, then clears the input and
	 * the stored comment.
	 */
	private RequestCallback commitCommentCallback = new ObjectCallback<CommitPlanProgressCommentResponse>(CommitPlanProgressCommentResponse.class) {
		@Override
		public void onSuccess(Headers headers, CommitPlanProgressCommentResponse result, boolean isCache, Object... extra) {

			if (result.isSuccess()) {

				User me = User.getInstance();

				PlanProgressItem planProgressItem = new PlanProgressItem();

				planProgressItem.setPortraitUrl(me.pictureUrl);
				planProgressItem.setPhone(me.phone);
				planProgressItem.setUserName(me.name);
				planProgressItem.setDeptName(me.deptName);
				planProgressItem.setCreateTimeString("现在");
				planProgressItem.setContent(comment);
				adapter.updateCommentView(planProgressItem);
				etComment.getText().clear();
				comment = "";

			}
		}

		@Override
		public void onFailure(Exception e) {
			Toast.makeText(PlanDetailActivity.this, "评论提交失败", Toast.LENGTH_SHORT).show();
		}
	};

	private PersonDB personDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_plan_detail);
		setSupportBack(true);
		setTitle("");
		Intent intent = getIntent();
		myPLan = intent.getBooleanExtra(KEY_MY_PLAN, false);

		// 是否需要提供添加临时的功能，
		if (intent.getBooleanExtra(KEY_SHOW_ADD_TEMP_TASK, false)) {
			setSupportRightTxt(true, "添加任务", Color.parseColor("#e5f1f7"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prepare4NewTask();
				}
			});
		}

		// The local planId below is used only for the first request URL; the field planId is set
		// later from the response.
		canControl = intent.getBooleanExtra("canControl", true);
		mType = intent.getIntExtra("type", TYPE_FROM_PLAN_ID);
		int planId = intent.getIntExtra("planId", 0);
		detailId = intent.getIntExtra("detailId", 0);

		setViews();
		// Caching is off, so this first load always comes from the network; LayoutHappen runs the
		// request against the content_empty container and must exist because onDestroy calls it.
		SimpleRequest request = new SimpleRequest(mType == TYPE_FROM_DETAIL_ID ? URL.getPlanDetailFromDetailId(detailId) : URL.getPlanDetail(planId),
				mRequestCallback).setUseCache(false);
		mLayoutHappen = new LayoutHappen(mHttp, request, (ViewGroup) findViewById(R.id.content_empty)).run();
	}

	/**
	 * Sends the whole loaded PlanDetail to the task screen in mode 1; the request code lets
	 * onActivityResult reload the list when a task is created.
	 */
	private void prepare4NewTask() {
		String[] startTime = mPlan.startDate.split("-");
		String[] endTime = mPlan.endDate.split("-");
		String.format(Locale.CHINESE, "第%d%s %s月%s日~%s月%s日", mPlan.seq, CreatePlanActivity.TYPE_TXT[mPlan.planCycle], startTime[1], startTime[2],
				endTime[1], endTime[2]);
		Intent intent = new Intent(this, CreateTempTaskActivity.class);
		intent.putExtra("mode", 1);
		intent.putExtra("plan_detail", mPlanDetail);
		startActivityForResult(intent, REQUEST_CODE_NEW_TASK);
	}

	private void setViews() {
		lv = (ListView) findViewById(R.id.lv);

		lv.setOnItemClickListener(itemClickListener);
		etComment = (EditText) findViewById(R.id.et_comment);
		findViewById(R.id.btn_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitComment();
			}
		});
		// The header stays until the first response arrives, when mRequestCallback makes it
		// visible.
		mHeaderView = getLayoutInflater().inflate(R.layout.header_plan_detail, null);

		mExtendRotate = (ExtendRotateWidget) mHeaderView.findViewById(R.id.extendArrow);

		mEvaluationCoordinationtor = (AnimaHeightLinearLayout) mHeaderView.findViewById(R.id.evaluationCoordinationtor);
		mEvaluationCoordinationtor.setOnClickListener(mClick);
		TextView tv = (TextView) mHeaderView.findViewById(R.id.coordinationtor);
		// Shows the text as a link-styled label; the tap is handled by the parent panel's click
		// listener.
		tv.setText(Html.fromHtml("<a href=\"\">立即评价</a>"));

		lv.addHeaderView(mHeaderView);

		// Starts with no data; mRequestCallback fills it through updateViews.
		adapter = new PlanDetailAdapter(this, null, null, null, null);
		lv.setAdapter(adapter);
	}

	private void commitComment() {
		comment = etComment.getText().toString().trim();
		// Input is trimmed first, so whitespace-only text counts as empty and shows a toast
		// without a request.
		if (comment.isEmpty()) {
			Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();

		} else {

			KeyboardUtils.hideSoftInput(this, etComment);

			HTTP http = new HTTP(false);
			Map<String, String> params = new HashMap<String, String>();
			// planId is 0 if the detail has not loaded yet.
			params.put("planId", String.valueOf(planId));
			params.put("content", comment);
			http.request(URL.getAddPlanProgressCommentUrl(), "GET", params,
					commitCommentCallback);
		}
	}

	@Override
	public void finish() {

		// Runs before super.finish so the refresh is requested while this screen is still
		// finishing.
		if (hasDateChange) {
			// 数据改变了就刷新我的空间数据
			DataRefreshUtils.refreshMyZoneDateIfNeed();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		mLayoutHappen.onDestory();
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Captured before the checks so planItemComplete later updates the status view of the
			// row that was tapped.
			tvPlanItemStatus = (TextView) view.findViewById(R.id.status);
			if (!canControl) {
				// 本人控制的计划才能在这里完成对应的项
				return;
			}
			// Guards in order: plan controllable, plan owned by the current user, not awaiting
			// approval; only an approved plan reaches the item handlers.
			if (mPlanDetail.header.userId != User.getInstance().id) {
				// 是本人提交的才能执行审批完成的操作
				return;
			}
			if (mPlan.status == Plan.STATUS_NOT_APPROVE || mPlan.status == Plan.STATUS_SUPERIOR_DRAFT) {
				// 等待审批或者正在审批
				Toast.makeText(mAct, "计划待审核中，请联系上级审批通过后再提交进度", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPlan.status == Plan.STATUS_APPROVED) {
				// 审批结果通过才能提交完成
				Object object = adapter.getItem(position - lv.getHeaderViewsCount());
				if (object instanceof PlanItem) {
					handlePlanClickEvent((PlanItem) object);
				} else if (object instanceof TempTask) {

					handleTaskClickEvent((TempTask) object);

				} else if (object instanceof PlanProgressItem) {
					handleCommentClickEvent((PlanProgressItem) object);
				}
			}
		}
	};

	private void handleCommentClickEvent(PlanProgressItem planProgressItem) {

	}

	private void handleTaskClickEvent(final TempTask tempTask) {
		// Only unfinished tasks (completeStatus 0) open a dialog; the dialog result true sends
		// status 1, false sends 2.
		if (tempTask.getCompleteStatus() == 0) {
			String subtitle = " ( ";
			// Names of 5 or more characters are cut to 5 and get "...", e.g. a 7-character name
			// gives " ( abcde... )"; a 5-character name also gets "...".
			if (tempTask.getName().length() >= 5) {
				subtitle += tempTask.getName().substring(0, 5) + "...";
			} else {
				subtitle += tempTask.getName();
			}
			subtitle += " )";
			DialogUtils.showCheckDXDialog(mAct, subtitle, new DialogUtils.DialogResult() {
				@Override
				public void onDialogResult(Object result) {
					boolean isComplete = (boolean) result;
					mHttp.execute(new SimpleRequest(URL.getCheckDxPlan(tempTask.getId(), isComplete ? 1 : 2), mCommitCallback)
							.setRequestStatusListener(new WaitingDialog(mAct)));
				}
			});

		}
	}

	private void handlePlanClickEvent(final PlanItem item) {
		if (item.completeStatus == 0) {

			String subtitle = " ( ";
			if (item.name.length() >= 5) {
				subtitle += item.name.substring(0, 5) + "...";
			} else {
				subtitle += item.name;
			}
			subtitle += " )";
			// planType 1 asks for a numeric amount in the item's unit; other types use the same
			// yes/no dialog as temp tasks.
			if (item.planType == 1) {
				// The listener clears itself on the first dismiss so it fires once, and hides the
				// keyboard opened for the numeric input.
				DialogUtils.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						DialogUtils.setDismissListener(null);
						KeyboardUtils.hideSoftInput(PlanDetailActivity.this);
					}
				});
				DialogUtils.showCheckDLDialog(mAct, subtitle, item.unit, new DialogUtils.DialogResult() {
					@Override
					public void onDialogResult(Object result) {
						double value = 0;
						try {
							// Input that is not a number leaves value at 0, which is then
							// submitted.
							value = Double.valueOf(result.toString());
						} catch (Exception e) {
						}
						// The item is attached to the shared commit callback before the request is
						// sent.
						mCommitCallback.setExtra(item);
						mHttp.execute(new SimpleRequest(URL.getCheckDlPlan(item.id, value), mCommitCallback));
					}
				});

			} else {
				DialogUtils.showCheckDXDialog(mAct, subtitle, new DialogUtils.DialogResult() {
					@Override
					public void onDialogResult(Object result) {
						boolean isComplete = (boolean) result;
						mCommitCallback.setExtra(item);
						mHttp.execute(
								new SimpleRequest(URL.getCheckDxPlan(item.id, isComplete ? 1 : 2), mCommitCallback)
										.setRequestStatusListener(new WaitingDialog(mAct)));
					}
				});
			}

		}
	}

	/**
	 * Changes only the remembered tapped row; the reload started by mCommitCallback later redraws
	 * the list from server data.
	 */
	private void planItemComplete() {
		tvPlanItemStatus.setText("已完成");
		tvPlanItemStatus.setBackgroundResource(R.mipmap.bg_plan_complete);
	}

	private ObjectCallback<PlanDetail> mRequestCallback = new ObjectCallback<PlanDetail>(PlanDetail.class) {
		@Override
		public void onSuccess(Headers headers, PlanDetail result, boolean isCache, Object... extra) {
			mPlanDetail = result;
			mPlan = mPlanDetail.header;
			planId = mPlan.id;
			// Missing lists are replaced with empty ones so the addAll calls here and in
			// showEvaluationCoordinationtorDialog do not meet null.
			if (result.dx == null) {
				result.dx = new ArrayList<PlanItem>();
			}
			if (result.dl == null) {
				result.dl = new ArrayList<PlanItem>();
			}
			if (result.lastUnfinished == null) {
				result.lastUnfinished = new ArrayList<PlanItem>();
			}
			// Rows are ordered quantity items (dl), then yes/no items (dx), then last period's
			// unfinished items.
			List<PlanItem> list = new ArrayList<PlanItem>(result.dx.size() + result.dl.size());
			list.addAll(result.dl);
			list.addAll(result.dx);
			list.addAll(result.lastUnfinished);

			// The person database is opened lazily and closed after the comment loop, only when
			// the plan has progress comments.
			if (null == personDB) {
				personDB = new PersonDB(PlanDetailActivity.this);
			}

			if (null != mPlan.planProcesses) {
				for (PlanProgressItem item : mPlan.planProcesses) {
					item.setCreateTimeString(TimeUitl.format(item.getCreateTime()));
					// Each comment gets a formatted time, and a portrait and phone from the local
					// person record when one exists for its user id.
					Person person = personDB.query(item.getUserId());
					if (null != person) {
						item.setPortraitUrl(person.pictureUrl);
						item.setPhone(person.phone);
					}
				}
				personDB.onDestory();
			}

			adapter.updateViews(list, mPlanDetail.task, mPlanDetail.planAccident, mPlan.planProcesses);
			updateHeader();

			mHeaderView.setVisibility(View.VISIBLE);

			// The evaluation panel appears, with a 300 ms delayed animation, only for a fresh
			// network response whose plan still needs coordinators evaluated.
			if (!isCache && result.header.isNeedEvaluationCoordinationUser) {
				mEvaluationCoordinationtor.setVisibility(View.VISIBLE);
				mEvaluationCoordinationtor.showDelay(300);
			} else {
				mEvaluationCoordinationtor.setVisibility(View.GONE);

			}
		}

		@Override
		public void onFailure(Exception e) {

		}
	};

	private void updateHeader() {

		// The title starts with "我的" for the current user's plan and with the owner's name
		// otherwise, separated by a tab.
		if (mPlan.userId == User.getInstance().id) {
			setTitle("我的\t" + mPlan.getTitle());
		} else {
			setTitle(mPlan.userName + "\t" + mPlan.getTitle());
		}


		// The score block and the reward breakdown are built only for evaluated plans.
		if (mPlan.status == Plan.STATUS_EVALUATED) {
			findViewById(R.id.complete).setVisibility(View.VISIBLE);
			findViewById(R.id.extend_detail).setOnClickListener(mClick);
			((TextView) mHeaderView.findViewById(R.id.score))
					.setText(String.valueOf(((int) (10 * mPlan.comprehensiveScore)) / 10f));
			mExtendLayout = (AnimaHeightLinearLayout) mHeaderView.findViewById(R.id.reward_detail_layout);
			// Cleared first because every reload after a submit calls updateHeader again, which
			// would otherwise duplicate the rows.
			mExtendLayout.removeAllViews();
			// A null text with no text view adds only the full-width top divider.
			createHeaderScrollItemWithText(mExtendLayout, null, true, false);
			createHeaderScrollItemWithText(mExtendLayout, "工作绩效 : " + mPlan.score, false, true);
			if (mPlanDetail.task != null && !mPlanDetail.task.isEmpty()) {
				// The task score row appears only when the plan has temp tasks.
				createHeaderScrollItemWithText(mExtendLayout, "任务绩效 : " + mPlan.taskScore, true, true);
			}

			if (mPlanDetail.rewardScores != null && !mPlanDetail.rewardScores.isEmpty()) {
				for (RewardItem reward : mPlanDetail.rewardScores) {
					createHeaderScrollItemWithText(mExtendLayout, reward.rewardItemsName + " : " + reward.score, true,
							true);
				}
			}
		}

	}

	/**
	 * hasTopLine adds a divider of cutHeight (0.5dp). The divider is indented by the text margins
	 * when a text row follows, and runs full width otherwise.
	 */
	private void createHeaderScrollItemWithText(ViewGroup parent, String txt, boolean hasTopLine, boolean addTextView) {
		if (hasTopLine) {
			Space space = new Space(mAct);
			space.setBackgroundColor(getResources().getColor(R.color.cut_line));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cutHeight);
			params.leftMargin = addTextView ? leftMargin : 0;
			params.rightMargin = addTextView ? rifhtMargin : 0;
			parent.addView(space, params);
		}
		if (addTextView) {
			TextView tv = new TextView(mAct);
			tv.setText(txt);
			tv.setTextColor(getResources().getColor(R.color.c666666));
			tv.setTextSize(15f);
			tv.setPadding(0, padding, 0, padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = leftMargin;
			params.rightMargin = rifhtMargin;
			parent.addView(tv, params);
		}
	}

	/**
	 * On success it reloads with the planId URL no matter how the screen was opened, sets
	 * RESULT_OK for the caller and marks the tapped row complete; a success flag of false and a
	 * network failure show the same toast.
	 */
	public ObjectCallback<Status> mCommitCallback = new ObjectCallback<Status>(Status.class) {
		@Override
		public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
			if (result.success) {
				Toast.makeText(mAct, "计划提交成功", Toast.LENGTH_SHORT).show();
				SimpleRequest request = new SimpleRequest(URL.getPlanDetail(mPlan.id), mRequestCallback)
						.setRequestStatusListener(new WaitingDialog(mAct));
				mHttp.execute(request);

				hasDateChange = true;
				setResult(Activity.RESULT_OK);
				planItemComplete();
			} else {
				Toast.makeText(mAct, "提交计划失败，请重新尝试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Exception e) {
			Toast.makeText(mAct, "提交计划失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
	};

	private void showEvaluationCoordinationtorDialog() {

		// Collects distinct nonzero coordinator ids from plan items, then temp tasks, keeping the
		// first name seen for each id.
		List<PlanItem> list = new ArrayList<PlanItem>();
		list.addAll(mPlanDetail.dl);
		list.addAll(mPlanDetail.dx);
		List<TempTask> tempTasks = mPlanDetail.task;
		List<String> nameList = new ArrayList<String>();
		// 保持插入顺序，使id与nameList一一对应
		Set<Integer> idSet = new LinkedHashSet<Integer>();
		for (PlanItem item : list) {
			if (item.cooperationId != 0) {
				if (!idSet.contains(item.cooperationId)) {
					nameList.add(item.cooperationName);
					idSet.add(item.cooperationId);
				}
			}
		}

		if (tempTasks != null) {
			for (TempTask task : tempTasks) {
				if (task.getCooperationId() != 0) {
					if (!idSet.contains(task.getCooperationId())) {
						nameList.add(task.getCooperationName());
						idSet.add(task.getCooperationId());
					}
				}
			}
		}

		String[] names = new String[idSet.size()];
		int[] ids = new int[idSet.size()];

		Iterator<Integer> idIterator = idSet.iterator();
		// Because the two collections are the same size and in the same order, index i of names
		// and ids refers to the same coordinator.
		for (int i = 0; i < idSet.size(); i++) {
			names[i] = nameList.get(i);
			ids[i] = idIterator.next();
		}

		// The dialog result is the list of per-coordinator scores, sent with the plan id as one
		// post.
		DialogUtils.showEvaluationCoordinationtorDialog(mAct, ids, names, new DialogUtils.DialogResult() {
			@Override
			public void onDialogResult(Object result) {
				List<CoordinationtorEvalutationPost.Source> resultList = (List<CoordinationtorEvalutationPost.Source>) result;
				CoordinationtorEvalutationPost post = new CoordinationtorEvalutationPost();
				post.planId = mPlan.id;
				post.sources = resultList;
				commitCoordinationtorEvalutation(post);
			}
		});
	}

	private void commitCoordinationtorEvalutation(CoordinationtorEvalutationPost result) {
		// The post is serialized to JSON with fastjson and sent as the request body.
		String post = JSON.toJSONString(result);
		SimpleRequest request = new SimpleRequest(URL.getCoordinationEvaluation(), post, new ObjectCallback<Status>(Status.class) {
			@Override
			public void onSuccess(Headers headers, Status result, boolean isCache, Object... extra) {
				if (result.success) {
					Toast.makeText(mAct, "配合人评价成功", Toast.LENGTH_SHORT).show();

					// On success the panel is hidden; the server's message is shown only when it
					// reports failure.
					mEvaluationCoordinationtor.hide();
				} else {
					Toast.makeText(mAct, "配合人评价失败," + result.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Exception e) {
				Toast.makeText(mAct, "配合人评价失败,请重新尝试", Toast.LENGTH_SHORT).show();
			}
		}, new WaitingDialog(mAct));
		mHttp.execute(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_NEW_TASK) {
				// 刷新列表
				SimpleRequest request = new SimpleRequest(mType == TYPE_FROM_DETAIL_ID ? URL.getPlanDetailFromDetailId(
						detailId) : URL.getPlanDetail(planId), mRequestCallback)
						.setUseCache(false);
				mHttp.execute(request);
				if (myPLan) {
					// 是我的计划则刷新我的空间数据
					DataRefreshUtils.refreshMyZoneDateIfNeed();
				}
			}
		}
	}
}
