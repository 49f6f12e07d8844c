/*
 * Shows one category of notification messages as a paged list. The type from the intent picks the
 * title and the request URL. The paging delegate asks getRequest for each page and delivers
 * replies to mCallback. mCallback fills in the date text and, from the local person database, the
 * sender's portrait and phone. It then replaces the list on page 1 or appends on later pages.
 */
package com.dalrirel.xqd.ui.more;

import android.os.Bundle;
import android.widget.ListView;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.db.PersonDB;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.PagingListCallback;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.bean.NotificationMsgList;
import com.dalrirel.xqd.ui.more.adapter.MsgCenterDetailAdapter;
import com.dalrirel.xqd.utils.TimeUitl;

import java.util.List;

import okhttp3.Headers;

public class MsgDetailActivvity extends BaseActivity {
    public static final int TYPE_PLAN = 0;
    public static final int TYPE_PROJECT = 1;
    public static final int TYPE_MEET = 2;
    public static final int TYPE_WORK_FLOW = 3;
    public static final int TYPE_OTHER = 9;
    public static String[] TYPE = new String[]{"计划", "项目", "会议", "流程", "其他"};
    public int mType;
    public String mTypeTxt;
    private ListView mLv;
    private MsgCenterDetailAdapter mAdapter;
    private PersonDB dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_detail);
        setSupportBack(true);
        dbHelper = new PersonDB(this);

        mType = getIntent().getIntExtra("type", 0);
        // Types 4 and above share the last label, so TYPE_OTHER 9 shows as "其他", while types 0 to
        // 3 index the array directly.
        mTypeTxt = mType >= 4 ? TYPE[4] : TYPE[mType];
        setTitle(mTypeTxt + "消息");

        mAdapter = new MsgCenterDetailAdapter(mAct);

        mLv = (ListView) findViewById(R.id.lv);
        mLv.addFooterView(createAndInitFooterView(), null, false);
        mLv.setAdapter(mAdapter);

        setUseRefreshDelegate();
        requestWithLayoutHappen(1);
    }

    @Override
    public PagingListCallback getRequestCallback() {
        return mCallback;
    }

    @Override
    public SimpleRequest getRequest(int page) {
        return new SimpleRequest(URL.getMsgCentenrDetailUrl(mType, page), mCallback, page <= 1);
    }

    public PagingListCallback<NotificationMsgList> mCallback = new PagingListCallback<NotificationMsgList>(NotificationMsgList.class) {
        @Override
        public void onSuccess(Headers headers, List<NotificationMsgList> result, boolean isCache, Object... extra) {
            // Network replies are always used; cached replies are used only when non-empty and
            // holding this message type.
            if (!isCache || result != null && !result.isEmpty() && result.get(0) instanceof NotificationMsgList) {
                // The first extra carries the page that was requested.
                int current = (int) extra[0];


                if (result != null) {
                    for (NotificationMsgList msg : result) {
                        msg.setDateString(TimeUitl.format(msg.getCreateDate()));

                        Person person = dbHelper.query(msg.getSendUserId());
                        if (person != null) {
                            msg.setPortraitUrl(person.pictureUrl);
                            msg.setPhone(person.phone);
                        }

                    }
                    dbHelper.onDestory();
                }
                // Page 1 or below replaces the list and any later page appends, so a refresh drops
                // the earlier pages.
                if (current <= 1) {
                    mAdapter.setData(result);
                } else {
                    mAdapter.addData(result);
                }

                // The empty message appears only when the adapter has no rows after this reply.
                if (mAdapter.isEmpty()) {
                    mLayoutHappen.setEmpty(true, "暂无任何消息");
                }
            }
        }

        @Override
        public void onFailure(Exception e) {

        }
    };
}
