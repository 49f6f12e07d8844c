/*
 * Maps a decoded push message to a SkipInfo that says which screen to open when its notification
 * is tapped. handler switches on the push's scenarios code, and each helper copies the push fields
 * into a Bundle through toBundle, adds an id extra where its screen needs one, and names the
 * target activity by its fully qualified class name. Codes with no case, any exception while
 * building, and a null result all fall back to a MainFragmentTabkSkip aimed at the my-zone tab.
 */
package com.dalrirel.xqd.base.core.push;

import android.os.Bundle;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.base.core.push.bean.MainFragmentTabkSkip;
import com.dalrirel.xqd.base.core.push.bean.PushBean;
import com.dalrirel.xqd.base.core.push.bean.SkipInfo;
import com.dalrirel.xqd.base.core.push.bean.WebBrowseSkip;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;

import org.json.JSONObject;

public class PushActionHandler {
	/**
	 * Several codes share one screen, for example 2, 3, 4 and 27 all open meeting detail; the
	 * result is never null because every failure path ends in handleDefault.
	 */
	public static SkipInfo handler(PushBean pb){
		SkipInfo si = null;
		try{
			switch (pb.scenarios) {
			case 1:
				si = handleDocumentDetail(pb);
				break;
			case 2:
			case 3:
			case 4:
			case 27:
				si = handleMeetingDetail(pb);
				break;
			case 7:
				si = handlePlanList(pb);
				break;
			case 8:
			case 9:
			case 10:
				si = handlePlanDetail(pb);
				break;
			case 11:
			case 12:
			case 26:
				si = handleProjectDetail(pb);
				break;
			case 13:
			case 14:
				si = handleExamine(pb);
				break;
			case 15:
			case 16:
				si = handleEvaluate(pb);
				break;
			case 22:
			case 23:
			case 24:
				si = handleWorkflow(pb);
				break;
			case 32:
				si = handleWorkerEvaluate(pb);
				break;
			case 33:
				si = handleMeterInfo(pb);
				break;
			default:
				si = handleDefault(pb);
				break;
			}
		}catch(Exception e){
			ELog.printException(e);
			si = handleDefault(pb);
		}
		if (si == null) {
			si = handleDefault(pb);
		}
		return si;
	}



    /**
     * For this code the push's url field holds a JSON object rather than a link; getString throws
     * when pageTitle or url is absent, and handler then substitutes the default skip.
     */
    private static SkipInfo handleMeterInfo(PushBean pb) throws Exception {

		JSONObject obj = new JSONObject(pb.url);
		String pageTitle = obj.getString("pageTitle");
		String url = obj.getString("url");

		// The url member is taken as a path relative to Config.HOST, so "/meter/7" is opened as
		// HOST followed by "/meter/7".
		WebBrowseBundle bundle = new WebBrowseBundle(pageTitle, Config.HOST+url);


		// The page data travels in the WebBrowseBundle rather than in the push fields, so none of
		// toBundle's values reach this screen.
		WebBrowseSkip skip = new WebBrowseSkip("com.dalrirel.xqd.ui.operatecontrol.activity.WebViewActivity", bundle);
        return skip;
	}

	private static SkipInfo handleWorkerEvaluate(PushBean pb) {
		SkipInfo si;
		Bundle bundle2 = pb.toBundle();
		si = new SkipInfo(
				"com.dalrirel.xqd.ui.myzone.activity.CheckUserEvalutationActivity",
				bundle2);
		return si;
	}

	private static SkipInfo handleEvaluate(PushBean pb) {
		SkipInfo si;
		Bundle bundle2 = pb.toBundle();
		// Evaluation and examination codes open the same plan-control activity and are told apart
		// only by this type extra, 1 here and 0 in handleExamine.
		bundle2.putInt("type", 1);
		si = new SkipInfo(
				"com.dalrirel.xqd.ui.operatecontrol.activity.PlanControlActvity",
				bundle2);
		return si;
	}

	private static SkipInfo handleExamine(PushBean pb) {
		SkipInfo si;
		Bundle bundle2 = pb.toBundle();
		bundle2.putInt("type", 0);
		si = new SkipInfo(
				"com.dalrirel.xqd.ui.operatecontrol.activity.PlanControlActvity",
				bundle2);
		return si;
	}

	/**
	 * Target is a tab of MainActivity, not an activity, so it uses the tab-switching subclass.
	 */
	private static SkipInfo handleDefault(PushBean pb) {
		SkipInfo si;
		Bundle bundle2 = pb.toBundle();
		si = new MainFragmentTabkSkip("com.dalrirel.xqd.ui.myzone.FragmentMyZone",
				bundle2);
		return si;
	}

	private static SkipInfo handleWorkflow(PushBean pb) {
		SkipInfo si;
		si = new SkipInfo("com.dalrirel.xqd.activity.bpm.BpmActivity",
				pb.toBundle());
		return si;
	}

	private static SkipInfo handleProjectDetail(PushBean pb) {
		SkipInfo si;
		// 项目
		Bundle bundle = pb.toBundle();
		// Project id stays a long, while the plan, meeting and document handlers narrow targetId
		// to int for their extras.
		bundle.putLong("projectId", pb.targetId);
		si = new SkipInfo(
				"com.dalrirel.xqd.ui.operatecontrol.activity.ProjectDetailActivity",
				bundle);
		return si;
	}

	private static SkipInfo handlePlanDetail(PushBean pb) {
		SkipInfo si;
		// 计划详情
		Bundle bundle2 = pb.toBundle();
		// The receiving screen reads planId as an int, so the long targetId is cast to fit.
		bundle2.putInt("planId", (int)pb.targetId);
		si = new SkipInfo("com.dalrirel.xqd.ui.myzone.activity.PlanDetailActivity",
				bundle2);
		return si;
	}

	private static SkipInfo handlePlanList(PushBean pb) {
		SkipInfo si;
		// 计划清单
		si = new SkipInfo(
				"com.dalrirel.xqd.ui.myzone.activity.PlanListActivity",
				pb.toBundle());
		return si;
	}

	private static SkipInfo handleMeetingDetail(PushBean pb) {
		SkipInfo si;
		// 会议详情
		Bundle bundle1 = pb.toBundle();
		bundle1.putInt("meetingId", (int) pb.targetId);
		si = new SkipInfo(
				"com.dalrirel.xqd.ui.myzone.activity.MeetingDetailActivity",
				bundle1);
		return si;
	}

	private static SkipInfo handleDocumentDetail(PushBean pb) {
		SkipInfo si;
		// 文档详情
		Bundle bundle = pb.toBundle();
		bundle.putInt("documentId", (int) pb.targetId);
		si = new SkipInfo(
				"com.dalrirel.xqd.ui.myzone.activity.DocumentDetailActivity",
				bundle);
		return si;
	}
}
