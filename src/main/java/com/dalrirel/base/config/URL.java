/*
 * Holds the server paths the app calls and builds complete request URLs from them by plain string
 * concatenation. Most paths are relative constants, and the static getters put Config.HOST in
 * front of them. The getters then append ids, paging and filter values and return the result. Two
 * endpoints, UPDATE and PATCH_PACKAGE, already carry their own host, taken from a system property
 * with a built-in default. Login takes its host from the caller. File upload, download and image
 * URLs use the PCBaseUrl of the object returned by User.getInstance() instead of Config.HOST.
 */
package com.dalrirel.base.config;

import com.dalrirel.base.core.User;

/**
 * 所有接口URL地址储存类。
 */
public class URL {

    /**
     * Read once when the class is initialized: if the system property xqd.update.host is unset,
     * the built-in default host is used. Setting the property after that has no effect on this
     * value. The path is already absolute, so nothing in this class adds Config.HOST to it.
     */
    public static final String UPDATE = System.getProperty("xqd.update.host", "http://203.0.113.15:8080") + "/eqt/a/appmanage/getdownloadurl";   //版本更新

    /**
     * Relative to PCBaseUrl rather than Config.HOST. It has no '?' because getFileUpload adds
     * "?fileName=" itself.
     */
    public static final String UPLOAD = "/fileController/mobileUploadImFile";   //文件上传

    /**
     * Ends in "uuid=" so getFileUrl can append the id directly.
     */
    public static final String DOWNLOAD = "/fileController/mobileDownloadImFile?uuid="; //文件下载

    /*
     *  -------------------------登录接口地址---------------------------
      */
    public static final String LOGIN = "/dalrirel/ws/user/login?";

    /*
     *  -------------------------首页接口地址---------------------------
      */

    public static final String HOME_WAIT_PROCESS = "/dalrirel/ws/domain/myDomain";
    public static final String WAIT_PROCESS_TASK = "/dalrirel/ws/task/myCheckTask";
    /**
     * Paths ending in '=' expect the getter to append the first value. getConfirmTaskDetial puts
     * the week here and then adds "&year=".
     */
    public static final String CONFIRM_TASK_DETIAL = "/dalrirel/ws/task/myCheckTaskDetail?week=";
    public static final String CONFIRM_TASK_ITEM = "/dalrirel/ws/task/confirmTask";
    public static final String DISCARD_EXAMINE_PLAN = "/dalrirel/ws/plan/abandonePlan?planId=";
    public static final String CONFIRM_DL_TASK = "/dalrirel/ws/task/confirmDLWork?detailId=";
    public static final String CONFIRM_DX_TASK = "/dalrirel/ws/task/confirmDXWork?detailId=";
    public static final String TASK_DETAIL = "/dalrirel/ws/task/getMyTaskDetail?taskId=";
    /**
     * The page size of 11 is fixed inside the path, so getTaskListUrl only appends the page
     * number.
     */
    public static final String TASK_LIST = "/dalrirel/ws/task/getMyTask?pageSize=11&pageNumber=";

    public static final String UPDATE_PROJECT_TIME = "/dalrirel/ws/project/updateProjectDetailTime";
    public static final String EXIT_GROUP_CHAT = "/dalrirel/ws/im/exitRoom?roomId=";

    public static final String CHECKUSER_COORDINATION = "/dalrirel/ws/plan/jobEvaluate";
    public static final String CHECKUSER_EVALUATION = "/dalrirel/ws/plan/toJobEvaluateList";
    public static final String COORDINATION_EVALUATION = "/dalrirel/ws/plan/coordinationEvaluation";
    public static final String DELETE_WORK_FLOW_DRAFT = "/dalrirel/ws/workflow/deleteDraft?id=";
    public static final String WORK_FLOW_URGE = "/dalrirel/ws/workflow/pursue";//工作流催办
    /**
     * Same string as WEB_WORK_FLOW_DRTF. getWorkFlowDraft builds its URL from this constant.
     */
    public static final String WORK_FLOW_DRAFT = "/dalrirel/workflowRunningController/mobileBillEditPage?id=";//工作流草稿
    public static final String WEB_WORK_FLOW_DETAIL = "/dalrirel/workflowRunningController/mobileBillShowPage?id=";   //工作流详情页面(PC版)
    public static final String WEB_CREATE_WORK_FLOW = "/dalrirel/workflowRunningController/mobileDeployList";   //打开创建工作流页面(PC版)
    public static final String WEB_WAIT_PROCESS_WORK_FLOW = "/dalrirel/workflowRunningController/mobileBillProcessPage?id=";  //待办工作流页面（PC版）
    public static final String WEB_WORK_FLOW_DRTF = "/dalrirel/workflowRunningController/mobileBillEditPage?id=";

    /**
     * Already carries '?' and pageSize=11, so getMsgCentenrDetailUrl and getLatestMsgUrl join
     * their extra parameters with '&'.
     */
    public static final String MSG_CENTENR_DETAIL = "/dalrirel/ws/user/readHistoryMessage?pageSize=11";    //查询消息详情（分页）
    public static final String MSG_CENTER_COUT = "/dalrirel/ws/user/unReadMsgStatistics";      //消息总览（每类消息的数量）
    public static final String EIDT_PWD = "/dalrirel/ws/user/updateUserPwd";   //修改密码
    public static final String UPDATE_USER_ICO = "/dalrirel/ws/user/updateUserHeadPortrait?fileName=";   //修改头像
    public static final String PROJECT_TRACK = "/dalrirel/ws/project/projectDetailFollowUp?projectDetailId="; //跟踪
    public static final String WORK_FLOW_MY_PROCESS = "/dalrirel/ws/workflow/myHandleWorkflow?pageSize=11";
    public static final String PLAN_DETAIL_FROM_DETAIL_ID = "/dalrirel/ws/plan/planDetail?detailId=";

    public static final String UNFINISH_RANK = "/dalrirel/ws/plan/failureRanking";
    public static final String PERFORMANCE_LOSE = "/dalrirel/ws/domain/domainPerformance";
    public static final String HOME_ARTICLE = "/dalrirel/ws/article/articleById?";
    public static final String MY_WORK_FLOW = "/dalrirel/ws/workflow/myWorkflow";
    public static final String CX_RANK = "/dalrirel/ws/plan/resultsRanking ";
    public static final String PERFORMENCE_RANK = "/dalrirel/ws/plan/performanceRanking";
    public static final String SX_RANK = "/dalrirel/ws/plan/prescriptionRanking ";
    public static final String XT_RANK = "/dalrirel/ws/plan/coordinationRanking ";
    public static final String MY_PLAN = "/dalrirel/ws/plan/myPlan?";
    public static final String PLAN_DETAIL = "/dalrirel/ws/plan/planDetail?planId=";
    public static final String CREATE_PLAN = "/dalrirel/ws/plan/createPlan?planCycle=0";
    public static final String SUBMIT_PLAN = "/dalrirel/ws/plan/submitPlan";
 /**
  * getWorkFlowListUrl appends the status value here, then adds pageSize and pageNumber.
  */
 public static final String WORK_FLOW_LIST = "/dalrirel/ws/workflow/myLaunchWorkflow?status=";
    public static final String GET_ALL_MUC = "/dalrirel/ws/im/getRoom";
    public static final String SCHEDULE_INFO = "/dalrirel/ws/calendar/myCalendar?latestTime=";
    public static final String DELETE_SCHEDULE = "/dalrirel/ws/calendar/deleteEvent?id=";
    /**
     * Like UPDATE, the host comes from the system property xqd.patch.host, or its default, when
     * the class is initialized. getPatchPackageUrl appends only the app version.
     */
    public static final String PATCH_PACKAGE = System.getProperty("xqd.patch.host", "http://www.vendor.example:8080") + "/eqt/a/appmanage/getVersionPatchInfo?appVersion=";
    public static final String CREATE_SCHEDULE = "/dalrirel/ws/calendar/addEvent";
    public static final String EDIT_PLAN = "/dalrirel/ws/plan/modifyPlan?headerId=";
    public static final String GET_PRICET_LIST = "/dalrirel/ws/project/myProject";
    /**
     * Ends in a bare '?', so getMeetingListUrl and getMeetingSearchUrl write the first parameter
     * without a leading '&'.
     */
    public static final String MEETING_LIST = "/dalrirel/ws/meeting/myMeeting?";
    public static final String DOCUMENT_LIST = "/dalrirel/ws/document/myDocument?";
    public static final String DOCUMENT_DETAIL = "/dalrirel/ws/document/documentDetail?id=";
    public static final String CREATE_GROUP_CHAT = "/dalrirel/ws/im/createRoom?";
    public static final String MEETING_DETAIL = "/dalrirel/ws/meeting/meetingDetail?meetingId=";
    public static final String MEETING_TRACK_LIST = "/dalrirel/ws/meeting/trackMeeting?meetingId=";
    public static final String MEETING_RESOLUTION = "/dalrirel/ws/meeting/remindersResolution?resolutionId=";
    public static final String GET_CHAT_GROUP_MEMBERS = "/dalrirel/ws/im/getRoomMembers?roomId=";
    /**
     * The '?' suffix lets the add and delete member getters write "roomId=" directly and then
     * "&members=".
     */
    public static final String ADD_CHAT_GROUP_MEMBER = "/dalrirel/ws/im/addMember?";
    public static final String DELETE_CHAT_GROUP_MEMBER = "/dalrirel/ws/im/deleteMember?";

    public static final String OPERATE_GOAL_LIST = "/dalrirel/ws/target/getTarget?year=";
    public static final String OPERATE_GOAL_DETAIL = "/dalrirel/ws/target/getTargetDetail?targetId=";
    /**
     * Shared by getMeetingNoAttend and getMeetingAssignUrl, which differ only in the replayStatus
     * value and the extra assignUserId.
     */
    public static final String MEETING_NO_ATTEND = "/dalrirel/ws/meeting/replayMeeting?meetingId=";

    public static final String DISLOVE_CHAT_GROUP = "/dalrirel/ws/im/deleteRoom?roomId=";   //解散群聊
    /**
     * Unlike CONFIRM_DX_TASK, this ends in '?', so getCheckDxPlan writes "detailId=" itself.
     */
    public static final String CHECK_DX_PLAN = "/dalrirel/ws/plan/confirmDXWork?";    //定性确认
    public static final String CHECK_DL_PLAN = "/dalrirel/ws/plan/confirmDLWork?"; //定量确认
    public static final String PROJECT_FOLLOW_UP = "/dalrirel/ws/project/projectFollowUp?projectHeaderId=";
    public static final String PLAN_DIRECT_PRESS = "/dalrirel/ws/plan/passApprove";    //直接批准
    public static final String PLAN_EDIT_PRESS = "/dalrirel/ws/plan/passApproveByModify";  //编辑批准
    public static final String PLAN_SEND_BACK    = "/dalrirel/ws/plan/returnPlan";    //退回
    /**
     * No '?' here: getSPDetail, and getPJDetail for GET_PJ_DETAIL, begin their query with
     * "?headerId=".
     */
    public static final String GET_SP_DETAIL = "/dalrirel/ws/plan/toApprovePlan";    //查询审批计划详情
    public static final String SUBMIT_EVALUATE_PLAN = "/dalrirel/ws/plan/evaluatePlan";    //提交评估
    public static final String GET_PJ_DETAIL = "/dalrirel/ws/plan/toEvaluatePlan";    //查看考评计划详情
    /**
     * The four list paths below already hold a boolean flag in their query, so their getters
     * append paging with '&'.
     */
    public static final String GET_WAIT_SP_PLAN = "/dalrirel/ws/plan/findApproveAndEvaluationPlan?isForApprove=true";   //查询待审批计划列表
    public static final String GET_ALREAD_SP_PLAN = "/dalrirel/ws/plan/findApprovedAndEvaluationedPlan?isForApproved=true";     //查询已审批计划列表
    public static final String GET_WAIT_PJ_PLAN = "/dalrirel/ws/plan/findApproveAndEvaluationPlan?isForApprove=false";   //查询待考评计划列表
    public static final String GET_ALREAD_PJ_PLAN = "/dalrirel/ws/plan/findApprovedAndEvaluationedPlan?isForApproved=false";    //查询已考评计划列表
    public static final String GET_PEOPLE_LIST = "/dalrirel/ws/user/getUserList";      //获取人员的列表
    public static final String GET_PEOPLE_DETAIL = "/dalrirel/ws/user/getUserDetailInfo?userId=";      //获取用户详情
    /**
     * Ends in '?'; getPlanSearchUrl starts with "planCycle=" and joins the rest with '&'.
     */
    public static final String SEARCH = "/dalrirel/ws/plan/queryPlan?";
    public static final String GET_PROJECT_DETAIL = "/dalrirel/ws/project/projectDetail?projectHeaderId=";



    /**
     * 获取确认任务项url
     * */
    public static final String getConfirmTaskItem()
    {
        // Puts Config.HOST in front of the fixed path and adds no query, like the other getters
        // without parameters.
        return Config.HOST + CONFIRM_TASK_ITEM;
    }

    /**
     * 获取任务项详情Url
     * */
    public static final String getConfirmTaskDetial(int year, int week)
    {
        // For example, week 7 yields "...myCheckTaskDetail?week=7&year=" followed by the year.
        return Config.HOST
                + CONFIRM_TASK_DETIAL + week + "&year="+year;
    }

    public static final String getWaitProcessTask()
    {
        return Config.HOST + WAIT_PROCESS_TASK;
    }

    public static final String getDiscardExaminePlan(int id)
    {
        return Config.HOST + DISCARD_EXAMINE_PLAN + id;
    }

    public static final String getConfirmDlTaskUrl(int id, String actualValue)
    {
        // actualValue is a String appended unchanged. getCheckDlPlan instead takes a double and
        // prints it in Java's default form.
        return Config.HOST + CONFIRM_DL_TASK + id + "&actualValue=" + actualValue;
    }

    public static final String getConfirmDxTaskUrl(int id, int status)
    {
        // For example, id 12 and status 1 give "...confirmDXWork?detailId=12&status=1".
        return Config.HOST + CONFIRM_DX_TASK + id + "&status=" + status;
    }

    public static final String getTaskDetailUrl(int id)
    {
        return Config.HOST + TASK_DETAIL + id;
    }

    public static final String getTaskListUrl(int page)
    {
        // For example, page 2 gives "...getMyTask?pageSize=11&pageNumber=2".
        return Config.HOST + TASK_LIST + page;
    }

    /**
     * 检测补丁包的存在的Url
     * */
    public static final String getPatchPackageUrl(String version)
    {
        // No Config.HOST here, because PATCH_PACKAGE already starts with its own host; the version
        // string follows "appVersion=" as passed.
        return PATCH_PACKAGE + version;
    }

    /**
     * 修改跟踪的时间
     * */
    public static final String getUpdateProjectTime()
    {
        return Config.HOST + UPDATE_PROJECT_TIME;
    }

    public static final String getExitGroupChatUrl(int id)
    {
        // The room id follows "roomId=" directly.
        return Config.HOST + EXIT_GROUP_CHAT +id;
    }

    /**
     * 判断是否可以协调评估
     * */
    public static final String getCheckuserCoordination()
    {
        return Config.HOST + CHECKUSER_COORDINATION;
    }

    /**
     * 判断是否有评估的Url
     * */
    public static final String getCheckuserEvaluationUrl()
    {
        return Config.HOST + CHECKUSER_EVALUATION;
    }

    public static final String getCoordinationEvaluation()
    {
        return Config.HOST + COORDINATION_EVALUATION;
    }

    public static final String getDeleteWorkFlowDraft(long id)
    {
        // Takes a long id, as the other workflow getters below do.
        return Config.HOST + DELETE_WORK_FLOW_DRAFT + id;
    }


    public static final String getWorkFlowUrge() { return Config.HOST + WORK_FLOW_URGE;}

    public static final String getWorkFlowDraft(long id)
    {
        return Config.HOST + WORK_FLOW_DRAFT + id;
    }

    public static final String getWorkFlowDetail(long id)
    {
        return Config.HOST + WEB_WORK_FLOW_DETAIL + id;
    }

    public static final String getCreateWorkFlow()
    {
        return Config.HOST + WEB_CREATE_WORK_FLOW;
    }

    public static final String getWebWaitProcessWorkFlow(long id, String taskId) {
        // The workflow id goes after "id=".
        String url = Config.HOST + WEB_WAIT_PROCESS_WORK_FLOW + id;
        // taskId is added as a second parameter. By Java string concatenation, a null taskId
        // becomes the text "null".
        url += "&taskId=" + taskId;
        return url;
    }

    public static final String getMsgCentenrDetailUrl(int type,int page )
    {
        // For example, type 3 and page 1 give
        // "...readHistoryMessage?pageSize=11&type=3&pageNumber=1".
        return Config.HOST + MSG_CENTENR_DETAIL + "&type="+type+"&pageNumber="+page;
    }

    public static final String getLatestMsgUrl(int page)
    {
        // Same endpoint as getMsgCentenrDetailUrl, but the query has no type parameter.
        return Config.HOST + MSG_CENTENR_DETAIL + "&pageNumber="+page;
    }

    public static final String getEditPasswordUrl()
    {
        return Config.HOST + EIDT_PWD;
    }

    public static String getUserIconUpdateUrl(String fileName)
    {
        // fileName goes after "fileName=" exactly as passed.
        return Config.HOST
                + UPDATE_USER_ICO + fileName;
    }

    public static String getProjectTrackUrl(long id)
    {
        return Config.HOST
                + PROJECT_TRACK + id;
    }

    public static final String getWorkFlowMyProcess(int number)
    {
        // number follows the pageSize=11 already inside WORK_FLOW_MY_PROCESS.
        return Config.HOST
                + WORK_FLOW_MY_PROCESS + "&pageNumber=" + number;

    }

    public static final String getPlanDetailFromDetailId(int id)
    {
        return Config.HOST
                + PLAN_DETAIL_FROM_DETAIL_ID + id;

    }
    /**
     * 消息总览
     */
    public static final String getMsgCenterCoutUrl()
    {
        return Config.HOST + MSG_CENTER_COUT;
    }

    public static final String getWorkFlowListUrl(int status,int page)
    {
        // For example, status 1 and page 2 give
        // "...myLaunchWorkflow?status=1&pageSize=11&pageNumber=2".
        return Config.HOST + WORK_FLOW_LIST + status + "&pageSize=11" + "&pageNumber="+page ;
    }

    public static final String getHomeWaitProcessUrl()
    {
        return Config.HOST + HOME_WAIT_PROCESS;
    }

    public static String getUnfinishRank()
    {
        return Config.HOST + UNFINISH_RANK;
    }

    public static String getMyWorkFlow()
    {
        return Config.HOST+MY_WORK_FLOW;
    }

    public static String getPerformencePank()
    {
        return Config.HOST+PERFORMENCE_RANK;
    }
    public static String getCxRankUrl()
    {
        return Config.HOST + CX_RANK;


    }

    public static String getSxRankUrl()
    {
        return Config.HOST + SX_RANK;


    }

    public static String getXtRankUrl()
    {
        return Config.HOST + XT_RANK;


    }

    public static String getMyPlanUrl(int index,int filter)
    {
        // A filter of -1 drops planCycle from the query. For example, index 1 with filter -1 gives
        // "...myPlan?pageSize=11&pageNumber=1", while filter 2 adds "&planCycle=2".
        return Config.HOST+MY_PLAN + "pageSize=" + 11 + "&pageNumber=" + index + (filter==-1 ? "" : "&planCycle="+filter) ;


    }

    /**
     * 获取文章连接Url
     * @param id
     *          文章ID
     * @return
     *          Url.
     */
    public static String getArticleLink(long id)
    {
        // HOME_ARTICLE ends in '?', so "id=" is written here without a separator.
        return Config.HOST + HOME_ARTICLE + "id="+id;
    }

    public static String getPerformanceLose()
    {
        return Config.HOST + PERFORMANCE_LOSE;
    }

    public static String getPlanDetail(int planId)
    {
       return Config.HOST + PLAN_DETAIL + planId;
    }

    public static String getCreatePlanUrl(int planCycle)
    {
        return Config.HOST + CREATE_PLAN +planCycle;
    }

    public static String getAddTempTaskUrl()
    {
        // Same literal path as getCommitTempTaskUrl, written inline rather than as a constant.
        return Config.HOST + "/dalrirel/ws/plan/addTask";
    }

    public static String getWorkDesUrl()
    {
        // Path kept inline; no constant above holds it.
        return Config.HOST+"/dalrirel/ws/plan/getPlanIndicators";
    }

    public static String getAddPlanProgressCommentUrl()
    {
        return Config.HOST+"/dalrirel/ws/plan/addComment";
    }

    public static String getEditPlanUrl(int planId)
    {
        return Config.HOST+EDIT_PLAN+planId;
    }

    public static String getSubmitPlanUrl()
    {
        return Config.HOST+SUBMIT_PLAN;
    }

    public static String getCommitTempTaskUrl()
    {
        return Config.HOST+"/dalrirel/ws/plan/addTask";
    }


    public static String getWaiteSpPlan(int pageNumber)
    {
        // For example, pageNumber 3 gives
        // "...findApproveAndEvaluationPlan?isForApprove=true&pageSize=11&pageNumber=3".
        return Config.HOST + GET_WAIT_SP_PLAN + "&pageSize=11" + "&pageNumber="+pageNumber ;
    }

    public static String getAlreadySpPlan(int pageNumber)
    {
        return Config.HOST + GET_ALREAD_SP_PLAN+ "&pageSize=11" + "&pageNumber="+pageNumber ;

    }

    public static String getWaitePjPlan(int pageNumber)
    {
        // Same endpoint as getWaiteSpPlan, with the flag inside GET_WAIT_PJ_PLAN set to false.
        return Config.HOST + GET_WAIT_PJ_PLAN + "&pageSize=11" + "&pageNumber="+pageNumber ;

    }

    public static String getAlreadyPjPlan(int pageNumber)
    {
        return Config.HOST + GET_ALREAD_PJ_PLAN + "&pageSize=11" + "&pageNumber="+pageNumber ;

    }

    public static String getPeopleList()
    {
        return Config.HOST +GET_PEOPLE_LIST;

    }
    public static String getTargetIdUser(int id)
    {
        // The id goes after "userId=" in GET_PEOPLE_DETAIL.
        return Config.HOST +GET_PEOPLE_DETAIL+id;

    }

    public static String getCheckDxPlan(int id,int status)
    {
        // Builds detailId and status after the '?' that CHECK_DX_PLAN ends with.
        return Config.HOST + CHECK_DX_PLAN + "detailId=" + id + "&status=" + status;

    }

    public static String getCheckDlPlan(int id,double actualValue)
    {
        // The double is printed through Java's default conversion, so 5 becomes "5.0" and 0.25
        // stays "0.25".
        return Config.HOST + CHECK_DL_PLAN + "detailId=" + id + "&actualValue=" + actualValue;

    }

    public static String getPJDetail(int id)
    {
        // The '?' is added here because GET_PJ_DETAIL has none.
        return Config.HOST + GET_PJ_DETAIL + "?headerId=" +id;


    }

    public static String getSPDetail(int id)
    {
        return Config.HOST + GET_SP_DETAIL + "?headerId=" +id;

    }

    public static String getSubmitEvaluatePlan()
    {
        return Config.HOST + SUBMIT_EVALUATE_PLAN;
    }

    public static String getPlanSendBack(int id,String reason)
    {
        // id becomes headerId, and the reason text follows "&reason=" exactly as passed.
        return Config.HOST + PLAN_SEND_BACK + "?headerId=" + id + "&reason=" + reason;
    }
    public static String getPlanDirectPress(int id)
    {
        // Only headerId is sent. getPlanEditPress returns a bare path with no query.
        return Config.HOST + PLAN_DIRECT_PRESS + "?headerId=" + id;
    }
    public static String getPlanEditPress()
    {
        return Config.HOST + PLAN_EDIT_PRESS;
    }

    public static String getLoginUrl(String host,String u,String sv)
    {
        // The host comes from the argument rather than Config.HOST. clientType is fixed to Android
        // and orgId comes from Config.ORGID, giving host + "...login?phone=" + u +
        // "&clientVersion=" + sv + "&clientType=Android&orgId=" + ORGID.
        return host + LOGIN + "phone=" + u
                + "&clientVersion=" + sv+ "&clientType=Android&orgId="+ Config.ORGID;
    }

    public static String getFileUpload(String fileName)
    {
        // Reads PCBaseUrl from User.getInstance() at each call, so a null field shows up as the
        // text "null" at the start of the URL.
        return User.getInstance().PCBaseUrl +UPLOAD + "?fileName=" + fileName;
    }

    public static String getFileUrl(String uuid)
    {
        // uuid goes straight after DOWNLOAD's trailing "uuid=".
        return User.getInstance().PCBaseUrl + DOWNLOAD +uuid;
    }

    public static String getImageUrl(String path)
    {
        // path is appended with no separator added, so any '/' between the two must come from
        // PCBaseUrl or path.
        return User.getInstance().PCBaseUrl +path;
    }

    public static String getPlanSearchUrl(String key,int cycle,int userId,int deptId,int year,int month,int day,int page)
    {
        // Each unused filter becomes an empty value rather than being dropped: -1 for cycle, 0 for
        // the numeric ones and null for key. So all nine parameter names appear in every result.
        // For example, all filters unused and page 1 give
        // "...queryPlan?planCycle=&year=&userId=&queryString=&deptId=&pageNumber=1&pageSize=11&month=&day=".
        return Config.HOST + SEARCH
                + "planCycle=" + (cycle==-1 ? "" : cycle)
                + "&year=" + (year==0 ? "" :year)
                + "&userId=" + (userId==0 ? "" : userId)
                + "&queryString=" + (key==null ? "" : key)
                + "&deptId=" + (deptId==0 ? "" : deptId)
                + "&pageNumber=" + page + "&pageSize=" + 11
                + "&month=" + (month==0 ? "" : month)
                + "&day=" + (day==0 ? "" : day);
    }

    public static String getMeetingListUrl(int pageNumber)
    {
        return Config.HOST + MEETING_LIST + "pageSize=" + 11 + "&pageNumber=" + pageNumber  ;
    }

    public static String getMeetingSearchUrl(int pageNumber,String name)
    {
        // Same as getMeetingListUrl plus "&name=" with the search text as passed.
        return Config.HOST + MEETING_LIST + "pageSize=" + 11 + "&pageNumber=" + pageNumber  + "&name=" + name;
    }

    public static String getMeetingDetailUrl(int meetingId)
    {
        // meetingId follows "meetingId=" directly.
        return Config.HOST + MEETING_DETAIL + meetingId   ;
    }

    public static String getMeetingTrackList(int meetingId)
    {
        return Config.HOST + MEETING_TRACK_LIST + meetingId  ;
    }

    public static String getMeetingResolution(int id)
    {
        return Config.HOST + MEETING_RESOLUTION + id  ;
    }

    public static String getScheduleInfo(long lasttime)
    {
        // lasttime is a long printed as decimal digits after "latestTime=".
        return Config.HOST+SCHEDULE_INFO+lasttime;
    }

    public static String getCreateSchedule()
    {
        return Config.HOST+CREATE_SCHEDULE;
    }

    public static String getDeleteScheduleUrl(String id)
    {
        // Takes the id as a String, appended unchanged.
        return Config.HOST+DELETE_SCHEDULE + id;
    }

    public static String getMeetingNoAttend(int meetingId)
    {
        // replayStatus is fixed to 2 here. getMeetingAssignUrl sends 3 on the same endpoint.
        return Config.HOST + MEETING_NO_ATTEND + meetingId + "&replayStatus=2"  ;
    }


    public static String getMeetingAssignUrl(int meetingId, int assignUserId)
    {
        // For example, meeting 8 and user 5 give
        // "...replayMeeting?meetingId=8&replayStatus=3&assignUserId=5".
        return Config.HOST +MEETING_NO_ATTEND + meetingId + "&replayStatus=3&assignUserId=" + assignUserId;
    }

    public static String getDocumentList(int pageNumber)
    {
        // Page number comes before the fixed pageSize=11 in this query.
        return Config.HOST+DOCUMENT_LIST +"pageNumber=" + pageNumber + "&pageSize=11";
    }

    public static String getDocumentSearchUrl(int pageNumber,String txt)
    {
        // Same query as getDocumentList with "&title=" and the text added last.
        return Config.HOST+DOCUMENT_LIST+ "pageNumber=" + pageNumber + "&pageSize=11&title=" + txt;
    }

    public static String getDocumentDetail(int id)
    {
        return Config.HOST + DOCUMENT_DETAIL + id;
    }

    public static String getAllMuc()
    {
        return Config.HOST+GET_ALL_MUC;
    }

    public static String getCreateGroupChatUrl(String name, String members)
    {
        // name and members are appended as given. members is a single string whose separator
        // format is left to the caller.
        return Config.HOST+CREATE_GROUP_CHAT+"roomName="
                +name+"&members="+members;
    }

    public static String getAllGroupChatMembers(int id)
    {
        return Config.HOST+GET_CHAT_GROUP_MEMBERS+id;
    }

    public static String getAddChatGroupMemberUrl(int groupId, String members)
    {
        // Same shape as getDeleteChatGroupMemberUrl; only the path differs.
        return Config.HOST+ADD_CHAT_GROUP_MEMBER
                + "roomId=" + groupId +"&members=" + members;
    }

    public static String getDeleteChatGroupMemberUrl(int groupId, String members)
    {
        // Uses the same roomId and members query as the add call, on the delete path.
        return Config.HOST+DELETE_CHAT_GROUP_MEMBER
                + "roomId=" + groupId +"&members=" + members;
    }

    /**
     * 解散群聊 Url
     */
    public static String getDisloveChatGroupUrl(int id)
    {
        // The room id goes after "roomId=" in DISLOVE_CHAT_GROUP.
        return Config.HOST+DISLOVE_CHAT_GROUP+id;
    }

    public static String getProjectList(int page)
    {
        // GET_PRICET_LIST has no '?', so this method starts the query itself.
        return Config.HOST+GET_PRICET_LIST+"?pageSize=11" + "&pageNumber=" +page;
    }

    public static String getProjectSearchUrl(String txt,int page)
    {
        // Here the name comes first, then paging, on the same endpoint as getProjectList.
        return Config.HOST+GET_PRICET_LIST+"?name="+txt +"&pageSize=11&pageNumber=" +page;
    }

    public static String getProjectDetail(long id)
    {
        // Takes a long id, appended after "projectHeaderId=".
        return Config.HOST+GET_PROJECT_DETAIL+id;
    }

    public static String getProjectFollowUpUrl(long id)
    {
        return Config.HOST+PROJECT_FOLLOW_UP+id;
    }

    public static String getOperateGoalList(int year)
    {
        // The year goes after "year=" with nothing else in the query.
        return Config.HOST+OPERATE_GOAL_LIST + year;
    }

    public static String getOperateGoalDetailUrl(int id)
    {
        // The target id follows "targetId=" directly.
        return Config.HOST+OPERATE_GOAL_DETAIL + id;
    }

}
