/*
 * Shows a group chat's details and member grid, with actions to clear its messages, add or remove
 * members, and leave or dissolve the group. onCreate starts the member request through
 * LayoutHappen. mCallback then stores the GroupInfo, sets the exit label and owner flag, and fills
 * mMembers and mMemberIds from PersonManager's cache. Adding, removing and viewing members go
 * through AddressBookActivity or UserDetailActivity with request codes, and onActivityResult edits
 * the two lists in place rather than reloading them. Leaving or dissolving sends an HTTP request;
 * on success it removes the group and its conversation locally, reloads groups, and finishes with
 * RESULT_OK.
 */
package com.dalrirel.xqd.ui.echat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.net.callback.StringCallback;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.im.manager.XmppMessageListManager;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.rubbish.bean.GroupInfo;
import com.dalrirel.xqd.rubbish.bean.Status;
import com.dalrirel.xqd.ui.echat.activity.addressbook.AddressBookActivity;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.AddGroupMembersDelegate;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.DefaultSingleChooseDelegate;
import com.dalrirel.xqd.ui.echat.activity.addressbook.delegate.DelGroupMemberDelegate;
import com.dalrirel.xqd.ui.echat.adapter.GroupMemberAdapter;
import com.dalrirel.xqd.ui.echat.bean.AddMember;
import com.dalrirel.xqd.ui.echat.bean.DeleteMember;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.LayoutHappen;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class GroupChatDetailActivity extends BaseActivity {
    private TextView mGroupName, mExit, mAllMember;
    private GridView mGridView;
    private GroupMemberAdapter mAdapter;
    /**
     * Comes from the serializable "group" extra; its id builds the request URLs and its jid
     * identifies the conversation.
     */
    private ChatGroup mGroup;
    /**
     * Null until the member request succeeds, and the exit action does nothing until then.
     */
    private GroupInfo mGroupInfo;

    private static final String TAG = "GroupChatDetailActivity";
    /**
     * Request codes checked in onActivityResult; a RESULT_OK under CODE_CHECK_FINISH also closes
     * this screen.
     */
    public final int CODE_ADD_MEMBERS = 1, CODE_DEL_MEMBERS = 2, CODE_CHECK_FINISH = 3;

    private HTTP mHttp = new HTTP(false);
    private LayoutHappen mLayoutHappen;

    /**
     * Kept in step with mMemberIds: the same people in the same order.
     */
    private ArrayList<Person> mMembers = new ArrayList<>();
    private ArrayList<Integer> mMemberIds = new ArrayList<>();


    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.all_member:
                    showAllMember();
                    break;
                case R.id.clear_msg:
                    // The dialog and the success toast are timed to 1500 ms and do not wait on the
                    // clear call below.
                    final WaitingDialog dialog = new WaitingDialog(mAct);
                    dialog.onRequestStart();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mAct, "清除聊天记录成功", Toast.LENGTH_SHORT).show();
                            dialog.onRequestComplete();
                        }
                    }, 1500);

                    // The listener itself is the bind key, and it is unbound right after the
                    // single clear call.
                    IXmpp xmpp = XmppHelper.getInstance().bindObject(this);
                    xmpp.clearTargetUserConversationMessage(mGroup.jid, true);
                    XmppHelper.getInstance().unbindObject(this);
                    break;
                case R.id.exit:
                    // Ignored until mCallback has loaded the group info, because ownership decides
                    // which request is sent.
                    if (mGroupInfo == null) break;
                    if (mGroupInfo.isOwner) dislove();
                    else exitGroupChat();
                    break;
            }
        }
    };
    private ObjectCallback<GroupInfo> mCallback = new ObjectCallback<GroupInfo>(GroupInfo.class) {
        @Override
        public void onSuccess(Headers headers, GroupInfo info, boolean isCache, Object... extraParameters) {
            // A null result leaves the screen as onCreate set it.
            if (info == null) return;
            mGroupInfo = info;
            if (mGroupInfo.isOwner) mExit.setText("解散并退出群");
            else mExit.setText("退出群聊");
            mAdapter.setIsOwner(mGroupInfo.isOwner);
            getPersonFromGroupInfo(mGroupInfo);
            // The count comes from the server's list, so it can be larger than the grid when some
            // members were not yet cached.
            mAllMember.setText("全部群成员 (" + mGroupInfo.data.size() + ")");
        }

        @Override
        public void onFailure(Exception e) {
            Log.w(TAG, "load group members failed", e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_chat);
        setSupportBack(true);
        mGroup = (ChatGroup) getIntent().getSerializableExtra("group");
        setTitle(mGroup.name);
        mGridView = (GridView) findViewById(R.id.gv);
        mGroupName = (TextView) findViewById(R.id.group_name);
        mExit = (TextView) findViewById(R.id.exit);
        mAllMember = (TextView) findViewById(R.id.all_member);
        findViewById(R.id.group_name_layout).setOnClickListener(mClick);
        findViewById(R.id.clear_msg).setOnClickListener(mClick);

        mExit.setOnClickListener(mClick);
        mAllMember.setOnClickListener(mClick);
        mGroupName.setText(mGroup.name);
        mAdapter = new GroupMemberAdapter(mAct);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mItemClick);
        // LayoutHappen runs the request on mHttp and is released in onDestroy.
        mLayoutHappen = new LayoutHappen(mHttp, new SimpleRequest(URL.getAllGroupChatMembers(mGroup.id),
                mCallback, true), this).run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases LayoutHappen only if onCreate got far enough to create it.
        if (mLayoutHappen != null) mLayoutHappen.onDestory();
    }

    private void showAllMember() {
        DefaultSingleChooseDelegate d = new DefaultSingleChooseDelegate();
        d.title("群成员(" + mMemberIds.size() + ")").onlyShowIds(mMemberIds);
        Intent i = new Intent(mAct, AddressBookActivity.class);
        i.putExtra("delegate", d);
        // Uses the literal 3, which equals CODE_CHECK_FINISH, so a RESULT_OK from this list also
        // finishes this activity.
        startActivityForResult(i, 3);
    }

    public AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Person p = mAdapter.getItem(position);
            // Adapter items can be AddMember or DeleteMember placeholders as well as real people,
            // and each kind opens a different screen.
            if (p instanceof AddMember) {
                addMember();
            } else if (p instanceof DeleteMember) {
                delMember();
            } else {
                Intent i = new Intent(mAct, UserDetailActivity.class);
                i.putExtra("person", p);
                startActivityForResult(i, CODE_CHECK_FINISH);
            }
        }
    };

    /**
     * Members missing from PersonManager's cache are requested with loadTargetIdPerson and skipped
     * for now; nothing here adds them once they load. Example: 5 ids with 2 uncached show 3 people
     * while the label says 5.
     */
    private void getPersonFromGroupInfo(GroupInfo info) {
        if (info.data == null) return;
        mMemberIds.clear();
        mMembers.clear();
        PersonManager instance = PersonManager.getInstance();
        for (GroupInfo.SimplePerson sp : info.data) {
            Person p = instance.getTargetIdPerson(sp.id);
            if (p == null) {
                instance.loadTargetIdPerson(sp.id, null);
                continue;
            }
            mMembers.add(p);
            mMemberIds.add(p.id);
        }
        mAdapter.setData(mMembers);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_ADD_MEMBERS) {
                // Appends the picked people after the existing members; from here on, mAllMember
                // counts mMembers rather than the server list.
                ArrayList<Integer> intArray = data.getIntegerArrayListExtra("addArray");
                List<Person> persons = Utils.getPersonListByIds(intArray);
                for (Person p : persons) {
                    mMemberIds.add(p.id);
                    mMembers.add(p);
                }
                mAdapter.setData(mMembers);
                mAllMember.setText("全部群成员 (" + mMembers.size() + ")");
            } else if (requestCode == CODE_DEL_MEMBERS) {
                final ArrayList<Integer> delArray = data.getIntegerArrayListExtra("delArray");
                int count = mMembers.size();
                mMemberIds.clear();
                // Walking backwards stops removals from shifting indices not yet visited, and
                // inserting each kept id at 0 rebuilds mMemberIds in member order. Example:
                // members [1,2,3] with delArray [2]: i=2 keeps 3, i=1 removes 2, i=0 gives ids
                // [1,3].
                for (int i = count - 1; i >= 0; i--) {
                    Person p = mMembers.get(i);
                    if (delArray.contains(p.id)) {
                        mMembers.remove(i);
                    } else {
                        mMemberIds.add(0, p.id);
                    }
                }
                mAdapter.setData(mMembers);
                mAllMember.setText("全部群成员 (" + mMembers.size() + ")");
            } else if (requestCode == CODE_CHECK_FINISH) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Leaves the group as a non-owner. The outcome depends on Status.success, and on success the
     * group and its conversation are removed locally before the group list is reloaded from the
     * network.
     */
    public void exitGroupChat() {
        ObjectCallback<Status> callback = new ObjectCallback<Status>(Status.class) {
            @Override
            public void onSuccess(Headers headers, Status status, boolean b, Object... extraParameters) {
                if (status.success) {
                    Toast.makeText(mAct, "解散群成功", Toast.LENGTH_SHORT).show();
                    GroupManager.getInstance().removeGroup(mGroup.id);
                    XmppMessageListManager.getInstance().deleteConversationByJid(mGroup.jid);
                    GroupManager.getInstance().loadAllGroupFromNet();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(mAct, "解散群失败," + status.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "解散群失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        };
        SimpleRequest request = new SimpleRequest(URL.getExitGroupChatUrl(mGroup.id), callback);
        // The WaitingDialog receives the request's start and completion, as it does in the clear
        // action.
        request.setRequestStatusListener(new WaitingDialog(mAct));
        new HTTP(false).execute(request);
    }

    /**
     * Dissolves the group as owner; any successful HTTP response counts as success, because the
     * response body is not inspected.
     */
    public void dislove() {
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(Headers h, String s, boolean response, Object... extraParameters) {
                Toast.makeText(mAct, "解散群成功", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "group id " + mGroup.id);
                GroupManager.getInstance().removeGroup(mGroup.id);
                XmppMessageListManager.getInstance().deleteConversationByJid(mGroup.jid);
                GroupManager.getInstance().loadAllGroupFromNet();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "解散群失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        };
        SimpleRequest request = new SimpleRequest(URL.getDisloveChatGroupUrl(mGroup.id), callback);
        request.setRequestStatusListener(new WaitingDialog(mAct));
        new HTTP(false).execute(request);
    }

    /**
     * The picker is limited to current members, and the current user's id is passed to
     * fixselectIds; the removed ids come back as "delArray".
     */
    public void delMember() {
        DelGroupMemberDelegate d = new DelGroupMemberDelegate(mGroup.id);
        d.onlyShowIds(mMemberIds);
        d.notExcludeSelf();
        d.fixselectIds(Utils.toArrayList(new int[]{User.getInstance().id}));
        d.title("删除群成员");
        Intent i = new Intent(mAct, AddressBookActivity.class);
        i.putExtra("delegate", d);
        startActivityForResult(i, CODE_DEL_MEMBERS);
    }

    /**
     * Passes the existing member ids to fixselectIds; the picked ids come back as "addArray".
     */
    public void addMember() {
        AddGroupMembersDelegate d = new AddGroupMembersDelegate(mGroup.id);
        d.fixselectIds(mMemberIds);
        d.notExcludeSelf();
        d.title("添加群成员");
        Intent i = new Intent(mAct, AddressBookActivity.class);
        i.putExtra("delegate", d);
        startActivityForResult(i, CODE_ADD_MEMBERS);
    }
}
