package com.dalrirel.xqd.ui.echat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.xqd.MainActivity;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.base.core.push.bean.SkipInfo;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.activity.UserDetailActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.CreateMucDelegate;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.DefaultSingleChooseDelegate;
import com.dalrirel.xqd.ui.echat.adapter.ConversationListAdapter;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.widget.AppBar;
import com.dalrirel.xqd.widget.ItemAnimaDeleteLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The conversation list tab. It keeps conversations ordered newest first and reports the total
 * unread count to MainActivity.
 */
public class FragmentEChat extends BaseFragment {
    public static final String CHAT_TYPE = "chatType";
    public static final String CHAT_WITH_USER = "chatWithUser";

    private static final String TAG = "FragmentEChat";
    private AppBar mAppBar;
    private ListView mLv;
    private ConversationListAdapter mAdapter;
    private IXmpp iXmpp;
    private SimpleConversationLoadManager mConversationLoadManager;
    public SimpleConversationLoadManager.SimpleConverationListener listener = new SimpleConversationLoadManager.SimpleConverationListener() {
        @Override
        public void onConversationChange(List<SimpleConversation> scs) {
            // Sorts the given list in place, so the caller's list is reordered too. A newer
            // lastTime sorts first.
            Collections.sort(scs, new Comparator<SimpleConversation>() {
                @Override
                public int compare(SimpleConversation lhs, SimpleConversation rhs) {
                    return (int) (rhs.xsc.lastTime - lhs.xsc.lastTime);
                }
            });
            mAdapter.setData(scs);
            updateTotalUnReadTips();
        }
    };

    /**
     * onCreateView sets the adapter built here on the list, so call this before the view is
     * created.
     */
    public FragmentEChat onConstruct(MainActivity act) {
        this.mAct = act;
        mAdapter = new ConversationListAdapter(act);
        mAdapter.setOnItemClickListener(mItemClick);
        mAdapter.setDelClickListener(mDelClick);
        // This binding is paired with unbindObject in onDestroy.
        iXmpp = XmppHelper.getInstance().bindObject(this);
        mConversationLoadManager = new SimpleConversationLoadManager(this, iXmpp, this.listener);
        return this;
    }

    @Override
    public MainActivity act() {
        return (MainActivity) super.act();
    }

    @Override
    public void performSkipInfo(SkipInfo skip) {
        // The params carry the chat type and a JID, and the JID is turned into a numeric id for
        // the lookup.
        int chatType = skip.mParams.getInt(CHAT_TYPE);
        String user = skip.mParams.getString(CHAT_WITH_USER);
        XmppMessage.ChatType type = XmppMessage.ChatType.from(chatType);
        switch (type) {
            case chat:
                int iuid = Utils.JidToId(user);
                // The person loads through a callback, and the chat opens only once it has loaded.
                PersonManager.getInstance().loadTargetIdPerson(iuid, new PersonManager.SimplePersonTask() {
                    @Override
                    public void onLoad(Person p) {
                        UserDetailActivity.chatWithPerson(p, act());
                    }
                });
                break;
            case groupchat:
                int igid = Utils.JidToId(user);
                GroupManager.getInstance().loadTargetIdGroup(igid, new GroupManager.SimpleGroupTask() {
                    @Override
                    public void onLoad(ChatGroup group) {
                        AddressBookActivity.chatWithGroup(act(), group);
                    }
                });
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgm_main_echat, container, false);
        mAppBar = (AppBar) view.findViewById(R.id.appbar);
        mAppBar.setTitle(R.string.echat);
        mLv = (ListView) view.findViewById(R.id.lv);
        mLv.setAdapter(mAdapter);
        // The empty view is shown whenever the adapter has no rows.
        mLv.setEmptyView(view.findViewById(R.id.empty));
        view.findViewById(R.id.address_book).setOnClickListener(mClick);
        view.findViewById(R.id.create_muc).setOnClickListener(mClick);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The badge is refreshed once the activity exists, because the count is sent through
        // act().
        updateTotalUnReadTips();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XmppHelper.getInstance().unbindObject(this);
    }

    private AdapterView.OnItemClickListener mDelClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            ItemAnimaDeleteLayout v = (ItemAnimaDeleteLayout) view;
            // The conversation is read and deleted only after the delete animation has finished.
            v.startDelWithCallback(new Runnable() {
                @Override
                public void run() {
                    SimpleConversation sc = mAdapter.getItem(position);
                    ELog.d(TAG, "   " + sc.xsc.jid);
                    iXmpp.deleteXmppSimpleConversation(sc.xsc.jid);
                }
            });
        }
    };

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SimpleConversation sc = mAdapter.getItem(position);
            Intent intent = new Intent(act(), ChatActivity.class);
            // The whole SimpleConversation is passed as an extra under the key "conversation".
            intent.putExtra("conversation", sc);
            startActivity(intent);
        }
    };

    private void updateTotalUnReadTips() {
        // Does nothing until onConstruct has set mAct. It sums the unread counts over all adapter
        // rows.
        if (mAct != null) {
            int unreadCount = 0;
            for (SimpleConversation sc : mAdapter.getData()) {
                unreadCount += sc.xsc.unReadMsgCount;
            }
            act().updateUnReadEChatTips(unreadCount);
        }
    }

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.address_book:
                    Intent addressbook = new Intent(act(), AddressBookActivity.class);
                    // The same screen is opened with a different delegate: single choice here,
                    // group creation below.
                    addressbook.putExtra("delegate", new DefaultSingleChooseDelegate());
                    startActivity(addressbook);
                    break;
                case R.id.create_muc:
                    Intent intent = new Intent(act(), AddressBookActivity.class);
                    intent.putExtra("delegate", new CreateMucDelegate());
                    startActivity(intent);
                    break;
            }
        }
    };
}
