/*
 * Shows a searchable contact list built from departments, their members and optionally chat
 * groups, with the contents and click behaviour set by an AddressBookDelegate passed in the
 * starting intent. onCreate reads the delegate and fills an AddressBookAdapter. Row clicks and the
 * right-hand confirm button are handed back to the delegate. The delegate can then call this
 * activity's public actions: open a chat, create a group chat, or add or remove group members over
 * HTTP. In multi-select mode, a horizontal strip of avatars mirrors the adapter's selection, and
 * pressing delete in an empty search box removes avatars in two steps.
 */
package com.dalrirel.xqd.ui.echat.activity.addressbook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.Dept;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.DeptManager;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.net.callback.StringCallback;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppSimpleConversation;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.base.SelectableAdapter;
import com.dalrirel.xqd.base.SuperBaseAdapter;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.activity.UserDetailActivity;
import com.dalrirel.xqd.ui.echat.adapter.AddressBookAdapter;
import com.dalrirel.xqd.ui.echat.bean.AddressBookDelegate;
import com.dalrirel.xqd.ui.echat.bean.CreateGroupStatus;
import com.dalrirel.xqd.ui.echat.bean.DeptCategory;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.dialog.WaitingDialog;
import com.dalrirel.xqd.widget.WSquareRoundedImageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class AddressBookActivity extends BaseActivity {

    /**
     * Request code used when opening UserDetailActivity; an OK result for it closes this screen as
     * well, in onActivityResult.
     */
    public static final int CODE_CHECK_FINISH = 1001;

    /**
     * Intent extra key under which the serializable AddressBookDelegate is passed; without it
     * onCreate stops after setting the default title.
     */
    public static final String DELEGATE = "delegate";

    private ListView mLv;

    private AddressBookAdapter mAdapter;

    private LinearLayout mSelectContent;
    private HorizontalScrollView mScrollView;
    /**
     * Tracks which avatar is marked for removal, so the next delete key press removes it.
     */
    private KeyListener mBackPress = new KeyListener();
    private TextWatcher mTextChange = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty query brings back the full list; any other text filters the loaded rows to
            // people whose name contains the typed text as a substring.
            if (s.length() <= 0) {
                mAdapter.reStore();
            } else {
                // Marks that the box held text, so the delete press that empties it is not also
                // taken as an avatar deletion by KeyListener.
                isFirstEmpty = true;
                mAdapter.filter(s, new SuperBaseAdapter.Filter<Person>() {
                    @Override
                    public boolean onComare(Object obj, Person item) {
                        return item.name != null && item.name.contains(obj.toString());
                    }
                });
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private ImageView mSearchIco;

    private AddressBookDelegate mDelegate;

    private EditText mSearchInput;

    /**
     * Set when a non-empty query is typed and cleared by the first delete key-up that finds the
     * box empty; it stops that one press from marking an avatar.
     */
    private boolean isFirstEmpty;

    /**********************************************************
     *
     * Logic
     *
     ***********************************************************/
    private SelectableAdapter.OnSelectChangeListener<Person> mSelectStatusChange = new SelectableAdapter.OnSelectChangeListener<Person>() {

        @Override
        public void onSelectChange(boolean isSelect, Person item) {
            // The button text follows the selection count, for example 0 gives a grey "确定" and 3
            // gives "确定(3)". Only the 0 and 1 cases reset the colour and listener, so going from 2
            // down to 1 turns it green again.
            int count = mAdapter.getSelectCount();
            if (count == 0) {
                mSearchIco.setVisibility(View.VISIBLE);
                setSupportRightTxt(true, "确定", Color.GRAY, mClick);
            } else if (count == 1) {
                mSearchIco.setVisibility(View.GONE);
                setSupportRightTxt(true, "确定(" + count + ")", 0xff0bb90a, mClick);
            } else {
                setRightTxt("确定(" + count + ")");
            }

            // Any change in the selection cancels a pending half-transparent delete mark, so a
            // later delete press starts over with the first step.
            mBackPress.reset();
            if (!isSelect) {
                // Avatars start at child index 1, and index 0 is never checked. The avatar whose
                // tagged Person has the same id is removed. When only the first child is left, the
                // search icon shows again.
                int c = mSelectContent.getChildCount();
                for (int i = 1; i < c; i++) {
                    View child = mSelectContent.getChildAt(i);
                    if (((Person) child.getTag()).id == item.id) {
                        mSelectContent.removeViewAt(i);
                        if (mSelectContent.getChildCount() <= 1) {
                            mSearchIco.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                }
                return;
            }

            // Each selected person gets a 33dp square avatar with 5dp rounded corners and a 7dp
            // gap on its right. Its tag and id send a tap to deleteSelect through mClick.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = UnitUtils.dp2px(7);
            params.width = UnitUtils.dp2px(33);
            params.height = params.width;

            WSquareRoundedImageView img = new WSquareRoundedImageView(mAct);
            img.setTag(item);
            img.setLayoutParams(params);
            img.setId(R.id.delect_select);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setOnClickListener(mClick);

            img.setOval(false);
            img.setCornerRadius(UnitUtils.dp2px(5));

            mSelectContent.addView(img, params);
            IMG.displayUserIco(item.pictureUrl, img);

            // 稍等一下再滚动，等新加的头像布局完成
            mScrollView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Scrolls to the strip's full width so the newest avatar, added at the end, is
                    // in view.
                    mScrollView.smoothScrollTo(mSelectContent.getWidth(), 0);
                }
            }, 100);
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A single listener serves three views, told apart by id: avatar taps deselect, phone
            // taps open the dialer with the number from the view's tag, and the confirm button
            // hands the current selection to the delegate.
            switch (v.getId()) {
                case R.id.delect_select:
                    mAdapter.deleteSelect((Person) v.getTag());
                    break;
                case R.id.phone: {
                    // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + v.getTag())));
                    break;
                }
                case R.id.right_txt: {
                    // With nothing selected the confirm button does nothing, even though it stays
                    // visible in grey.
                    if (mAdapter.getSelectCount() > 0) {
                        mDelegate.onRightActionClick(AddressBookActivity.this, mAdapter.getSelect());
                    }
                    break;
                }
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from parent's adapter rather than mAdapter, so the position also
            // works when a search header row sits at index 0.
            Person p = (Person) parent.getAdapter().getItem(position);

            // Department header rows are passed on only if the delegate allows them to be
            // selected; person and group rows are always passed on, with the raw list position.
            if (mDelegate.isDeptSelectable() || !(p instanceof DeptCategory)) {
                mDelegate.onItemClick(AddressBookActivity.this, position, p);
            }
        }
    };

    /**********************************************************
     *
     * LifeCycle
     *
     ***********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_address_book);

        // 返回键
        setSupportBack(true);

        // 标题
        String title = getIntent().getStringExtra("title");
        // Falls back to "通讯录" when no title extra is given. If a delegate is present, its title
        // replaces this one a few lines below.
        title = title == null ? "通讯录" : title;
        setTitle(title);

        mDelegate = (AddressBookDelegate) getIntent().getSerializableExtra(DELEGATE);
        if (mDelegate == null)
            return;

        setTitle(mDelegate.getTitle());

        // Adapter
        mAdapter = new AddressBookAdapter(mAct);
        mAdapter.setOnPhoneClickListener(mClick);
        mAdapter.setAddressBookDelegate(mDelegate);
        mAdapter.setOnSelectStatusChangeListener(mSelectStatusChange);

        // ListView
        mLv = (ListView) findViewById(R.id.lv);

        // Header(FilterBar)
        if (mDelegate.isShowFilterBar())
            mLv.addHeaderView(createHeaderSearchView(), null, false);

        // MultipleSelectBar
        if (mDelegate.isShowMultipleSelectBar()) {
            initMultipleSelectMode();
            setSupportRightTxt(true, "确定", Color.GRAY, mClick);
        }

        // 数据
        if (mDelegate.onlyshowArray() != null && !mDelegate.onlyshowArray().isEmpty()) {
            List<Person> persons = Utils.getPersonListByIds(mDelegate.onlyshowArray());
            mAdapter.setData(persons);
        } else {
            loadDept();
        }

        // The adapter is attached only after its data is set, and the item listener after that.
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(mItemClick);
    }

    public AddressBookAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mLv;
    }

    /**
     * Pulls the selection-strip views out of the group_select container and connects the strip's
     * own search box to the same filter and the delete-key handler. If the layout has no such
     * container, nothing is set up.
     */
    private void initMultipleSelectMode() {
        View view = findViewById(R.id.group_select);
        if (view == null)
            return;

        view.setVisibility(View.VISIBLE);

        mSelectContent = (LinearLayout) view.findViewById(R.id.select_content);
        mSearchIco = (ImageView) view.findViewById(R.id.search_ico);
        mScrollView = (HorizontalScrollView) view.findViewById(R.id.l1);

        mSearchInput = (EditText) view.findViewById(R.id.search);
        mSearchInput.addTextChangedListener(mTextChange);
        mSearchInput.setOnKeyListener(mBackPress);
    }

    public void loadDept() {
        // Departments listed in the delegate's exclude list are left out by the manager.
        // Departments that are null or have no members get no header row.
        List<Dept> list = DeptManager.getInstance().loadAllDept(mDelegate.excludeArrays());
        List<Person> depts = new ArrayList<>();

        for (Dept dept : list) {
            if (dept != null && dept.mMember != null && dept.mMember.size() > 0) {
                // Each department becomes a DeptCategory header row, followed by its members
                // unless the delegate wants departments only. For example, two departments with 3
                // and 2 members give 7 rows.
                depts.add(new DeptCategory(dept.deptName, dept.deptId));
                if (!mDelegate.isOnlyDeptShow()) {
                    depts.addAll(dept.mMember);
                }
            }
        }
        mAdapter.addData(depts);

        // show group
        if (mDelegate.isShowGroup()) {
            loadGroup();
            // Groups are shown from the local manager first. The network load is then started
            // without a callback, so this list is not refreshed here when it finishes.
            GroupManager.getInstance().loadAllGroupFromNet();
        }
    }

    private void loadGroup() {
        List<ChatGroup> groups = GroupManager.getInstance().getAllGroup();

        if (!groups.isEmpty()) {
            // Adds a "我的群聊" header with id 0, then the groups, and puts this block at the top of
            // the list. Nothing is added when there are no local groups.
            DeptCategory group = new DeptCategory("我的群聊", 0);
            List<Person> list = new ArrayList<>(groups.size() + 1);
            list.add(group);
            list.addAll(groups);
            mAdapter.addData(0, list);
        }
    }

    /**
     * Builds the filter bar shown as the list header; its text box uses the same TextWatcher as
     * the selection-strip search box.
     */
    public View createHeaderSearchView() {
        View view = LayoutInflater.from(mAct).inflate(R.layout.layout_addressbook_search, null);

        EditText et = (EditText) view.findViewById(R.id.search);
        et.addTextChangedListener(mTextChange);
        return view;
    }

    public void delGroupMemberMode(int groupId, List<Person> list) {
        // The request URL is built from the list argument, but on success the result extra
        // "delArray" holds the ids of the adapter's current selection.
        SimpleRequest request = new SimpleRequest(URL.getDeleteChatGroupMemberUrl(groupId, Utils.buildUserIdString(list)), new StringCallback() {
            @Override
            public void onSuccess(Headers headers, String result, boolean isCache, Object... extra) {
                Toast.makeText(mAct, "移除群成员成功", Toast.LENGTH_SHORT).show();

                List<Person> list = mAdapter.getSelect();
                ArrayList<Integer> ids = Utils.getUserIdsArray(list);

                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("delArray", ids);
                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "移除群成员失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });
        // WaitingDialog is attached as the request status listener while the call runs. On failure
        // only a toast is shown and the activity stays open.
        request.setRequestStatusListener(new WaitingDialog(mAct));
        new HTTP(false).execute(request);
    }

    public void addGroupMemberMode(int groupId) {
        // Reads the selection once to build the URL. On success the selection is read again to
        // fill the "addArray" result extra, before OK is returned and the screen closes.
        final List<Person> list = mAdapter.getSelect();
        SimpleRequest request = new SimpleRequest(URL.getAddChatGroupMemberUrl(groupId, Utils.buildUserIdString(list)), new StringCallback() {
            @Override
            public void onSuccess(Headers headers, String result, boolean isCache, Object... extra) {
                Toast.makeText(mAct, "添加群成员成功", Toast.LENGTH_SHORT).show();

                List<Person> list = mAdapter.getSelect();
                ArrayList<Integer> ids = Utils.getUserIdsArray(list);

                Intent intent = new Intent();
                intent.putIntegerArrayListExtra("addArray", ids);
                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mAct, "添加群成员失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });
        request.setRequestStatusListener(new WaitingDialog(mAct));
        new HTTP(false).execute(request);
    }

    public void createMuc() {
        // One selected person opens a direct chat via UserDetailActivity and closes this screen.
        // Two or more ask for a group name first. With none selected nothing happens.
        int selectCount = mAdapter.getSelectCount();

        if (selectCount == 1) {
            UserDetailActivity.chatWithPerson(mAdapter.getSelect().get(0), this);
            finish();
        } else if (selectCount > 1) {
            createGroupChat(mAdapter.getSelect());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UserDetailActivity returns OK after a chat has been started from it, and this screen
        // passes OK on to its own caller and closes.
        if (resultCode == RESULT_OK && requestCode == CODE_CHECK_FINISH) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void chatWithPerson(Person p) {
        Utils.hideSoftKeyboard(this);
        // Groups go straight to ChatActivity and this screen closes. People open their detail page
        // for a result, so this screen stays until onActivityResult sees OK.
        if (p instanceof  ChatGroup) {
            chatWithGroup(this, (ChatGroup) p);
            finish();
        } else {
            Intent intent = new Intent(mAct, UserDetailActivity.class);
            intent.putExtra("person", p);
            startActivityForResult(intent, CODE_CHECK_FINISH);
        }
    }

    public static void chatWithGroup(Activity act, ChatGroup group) {
        // Builds the conversation ChatActivity expects: an empty icon, the group's display name,
        // its jid, its numeric id as a string uid, and the groupchat type.
        SimpleConversation sc = new SimpleConversation();
        sc.ico = "";
        sc.name = group.name;
        sc.xsc = new XmppSimpleConversation();
        sc.xsc.jid = group.jid;
        sc.xsc.uid = String.valueOf(group.id);
        sc.xsc.chatType = XmppMessage.ChatType.groupchat;
        Intent intent = new Intent(act, ChatActivity.class);
        intent.putExtra("conversation", sc);
        act.startActivity(intent);
    }

    private void createGroupChat(final List<Person> list) {
        DialogUtils.showSimpleInputDialog(mAct, DialogUtils.ColorStyle.GREEN,
                "请输入群名称", null, "群名称", null, 0,
                new DialogUtils.DialogResult() {
                    @Override
                    public void onDialogResult(Object result) {
                        // The dialog's result is taken to be the entered name as a String, and it
                        // is sent straight into the create request together with the selected
                        // people.
                        String title = (String) result;
                        requestCreateGroupChat(title, list);
                    }
                },
                true, "请输入群名称", false, null);
    }

    private ObjectCallback<CreateGroupStatus> mCreateGroupChatCallback = new ObjectCallback<CreateGroupStatus>(CreateGroupStatus.class) {

        @Override
        public void onSuccess(Headers headers, final CreateGroupStatus result, boolean isCache, Object... extra) {
            // If the server answers without success, no toast is shown and the screen stays open.
            if (result.success) {
                Toast.makeText(mAct, "创建群成功", Toast.LENGTH_SHORT).show();
                // After creation the group list is fetched again. The new group, matched by the id
                // the server returns in obj, is then opened with chatWithPerson.
                GroupManager.getInstance().loadAllGroupFromNet(new GroupManager.GroupListTask() {
                    @Override
                    public void onLoad(List<ChatGroup> list) {
                        for (ChatGroup group : list) {
                            if (result.obj == group.id) {
                                chatWithPerson(group);
                            }
                        }
                    }
                });
                finish();
            }
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mAct, "创建群失败，请重新尝试", Toast.LENGTH_SHORT).show();
        }
    };

    private void requestCreateGroupChat(String title, List<Person> list) {
        // Stores the chosen name on the shared callback as an extra before the request is built
        // and sent.
        mCreateGroupChatCallback.setExtra(title);
        SimpleRequest request = new SimpleRequest(URL.getCreateGroupChatUrl(title, Utils.buildUserIdString(list)), mCreateGroupChatCallback);
        request.setRequestStatusListener(new WaitingDialog(mAct));
        new HTTP(false).execute(request);
    }

    /**
     * Joins names with "、" and then drops the trailing separator, for example [A, B] gives "A、B、"
     * and then "A、B". An empty list makes deleteCharAt(-1) throw, so the list must not be empty.
     */
    private String buildTmpGroupNameForUser(List<Person> list) {
        StringBuilder sb = new StringBuilder();
        for (Person p : list) {
            sb.append(p.name);
            sb.append("、");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Two-step removal with the delete key: the first press dims the last avatar, and a second
     * press while that same avatar is still last deselects it. The listener always returns false,
     * so the EditText still handles the key itself.
     */
    private class KeyListener implements View.OnKeyListener {
        View last;

        /**
         * Restores full opacity on a marked avatar and forgets it; called whenever the selection
         * changes.
         */
        public void reset() {
            if (last != null) {
                last.setAlpha(1f);
                last = null;
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on key-up, with at least one avatar after the first child and an empty
            // search box. By key-up the press that removed the last character has already emptied
            // the box, which is why isFirstEmpty lets that one press go by.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP && mSelectContent.getChildCount() > 1
                    && UnitUtils.isEmptyOrNull(mSearchInput.getText().toString())) {
                if (isFirstEmpty) {
                    isFirstEmpty = false;
                    return false;
                }
                View c = mSelectContent.getChildAt(mSelectContent.getChildCount() - 1);
                if (last != null && last == c) {
                    // Deselecting through the adapter fires onSelectChange, which removes the
                    // avatar view and calls reset.
                    mAdapter.deleteSelect((Person) c.getTag());
                } else {
                    last = c;
                    c.setAlpha(0.5f);
                }
            }
            return false;
        }
    }
}
