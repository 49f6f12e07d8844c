/*
 * Runs the chat screen for one XMPP conversation, either one-to-one or group. onCreate reads a
 * SimpleConversation from the intent, binds to XmppHelper, creates the matching conversation,
 * registers its listeners and loads a first batch of stored messages synchronously into the
 * ChatAdapter. Older batches arrive asynchronously through the refresh header. Incoming messages
 * and status changes reach the adapter through listeners. Click, touch, text and keyboard
 * listeners keep the keyboard, the face/more toolbar, the Send button and the voice-record button
 * consistent. onDestroy releases the conversation, recorder and adapter and unbinds from
 * XmppHelper.
 */
package com.dalrirel.xqd.ui.echat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.bean.JID;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.client.XmppConversation;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.im.listeners.XmppMessageListener;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.echat.ChatListDecoration;
import com.dalrirel.xqd.ui.echat.RefreshHeader;
import com.dalrirel.xqd.ui.echat.adapter.ChatAdapter;
import com.dalrirel.xqd.ui.echat.bean.SimpleConversation;
import com.dalrirel.xqd.utils.IMEUtils;
import com.dalrirel.xqd.utils.PictureUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.VoiceRecorderUtils;
import com.dalrirel.xqd.utils.face.ExpressionUtils;
import com.dalrirel.xqd.widget.FaceToolBarLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends BaseActivity {

    private static final String TAG = "ChatActivity";

    /**
     * Request codes for onActivityResult. Any other code that comes back OK is offered to
     * PictureUtils.handleRequestCode, so these values must not clash with the codes PictureUtils
     * uses.
     */
    private final int CODE_GET_LOCATION = 1001;
    private final int CODE_GET_FILE = 1002;
    private final int CODE_CHECK_FINISH = 1003;

    private RecyclerView mLv;
    private TextView mSend;
    private EditText mInput;
    private View mVoiceBtn;
    private TextView mVoiceRecord;

    private InputMethodManager IME;

    private VoiceRecorderUtils mVoiceUtils = new VoiceRecorderUtils();

    private PictureUtils mPictureUtils = new PictureUtils();

    /**
     * Holds one entry, filled by initUserIcoMap: the target's JID mapped to the conversation icon.
     */
    private Map<String, String> mUserIcoMap = new HashMap<>();

    private ExpressionUtils mExpressionUtils;

    private FaceToolBarLayout mChatToolBar;
    private ViewPager mFaceContent;
    private CirclePageIndicator mFaceIndicator;


    /**
     * Set by the synchronous load in onCreate and by each asynchronous page in mOfflineMsgLoad,
     * and copied into the refresh header each time.
     */
    private boolean hasMoreOfflineMsg;
    private boolean isFirstLoad = true;

    private IXmpp iXmpp;
    private XmppConversation mConversation;

    private ChatAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private RefreshHeader mRefreshHeader;

    private SimpleConversation mSimpleConversation;
    private String mChatTargetJid;//对应jid


    /**
     * A pull on the refresh header asks the conversation for the next page of offline messages
     * without blocking; the page comes back in mOfflineMsgLoad.
     */
    private RefreshHeader.RefreshListener mRefreshListener = new RefreshHeader.RefreshListener() {
        @Override
        public void onRefresh() {
            mConversation.nextOfflineMessageAsync(mOfflineMsgLoad);
        }
    };


    private ChatAdapter.ItemClickListener mItemClick = new ChatAdapter.ItemClickListener() {


        @Override
        public void onBubbleClick(XmppMessage xmsg) {

        }

        @Override
        public void onUserIcoClick(XmppMessage xmsg) {

            // The user id is taken from the node part of the sender's JID. For example, a sender
            // "42@host/res" has node "42", which Utils.toInteger turns into 42.
            int id = Utils.toInteger(new JID(xmsg.mSender).getNode());

            // The person is loaded through a callback, so the detail screen opens only once onLoad
            // delivers the Person.
            PersonManager.getInstance().loadTargetIdPerson(id, new PersonManager.SimplePersonTask() {
                @Override
                public void onLoad(Person p) {
                    Intent intent = new Intent(mAct, UserDetailActivity.class);
                    intent.putExtra("person", p);
                    startActivity(intent);
                }
            });
        }
    };

    private XmppConversation.OfflineMessageLoadListener mOfflineMsgLoad = new XmppConversation.OfflineMessageLoadListener() {
        @Override
        public void onOfflineMessageLoad(boolean hasMore, List<XmppMessage> list) {
            // The flag is stored before the header is updated, so the header's hasMore state
            // matches this page before onLoadComplete ends its loading state.
            hasMoreOfflineMsg = hasMore;
            mAdapter.addData(list);
            mRefreshHeader.setHasMore(hasMoreOfflineMsg);
            mRefreshHeader.onLoadComplete();
        }
    };

    private XmppConversation.XmppMessageStatusListener mMsgStatusChange = new XmppConversation.XmppMessageStatusListener() {
        @Override
        public void onMessageStatusChange(XmppMessage mesg) {
            mAdapter.update(mesg);
        }

        @Override
        public void onMessageDelete(XmppMessage mesg) {
            mAdapter.removeData(mesg);
        }
    };


    private XmppMessageListener mMsgListener = new XmppMessageListener() {
        @Override
        public void onMessageReceive(XmppMessage xmsg) {
            // addDataX returns how many rows the message added. The list auto-scrolls only if the
            // user was already at the bottom before the insert, meaning the last visible position
            // + 1 equals the old item count. Example: with 20 rows and index 19 visible, one added
            // row makes the count 21, and 19 + 1 == 21 - 1, so it scrolls to 20. If only index 10
            // is visible, it stays put. The child-count check skips the comparison while nothing
            // is laid out.
            int addCount = mAdapter.addDataX(xmsg);
            if (mLv.getChildCount() > 0 && mLayoutManager.findLastVisibleItemPosition() + 1 == mAdapter.getItemCount() - addCount) {
                mLv.smoothScrollToPosition(mAdapter.getItemCount() - 1);
            }
        }
    };


    public View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The face panel is opened before the keyboard is hidden. Closing the keyboard
                // would otherwise reach mIMEHappen, which hides the toolbar, so IMEUtils is told
                // to ignore that next event when the keyboard is showing.
                case R.id.face: {
                    mChatToolBar.faceClick();
                    mIMEUtils.ignoreNextActionIfShowing();
                    hideKeyboard();
                    mVoiceRecord.setVisibility(View.GONE);
                    mInput.setVisibility(View.VISIBLE);
                    break;
                }
                // Same order as the face case, but it opens the "more" panel (photo, camera, file,
                // location).
                case R.id.more: {
                    mChatToolBar.moreClick();
                    mIMEUtils.ignoreNextActionIfShowing();
                    hideKeyboard();
                    mVoiceRecord.setVisibility(View.GONE);
                    mInput.setVisibility(View.VISIBLE);
                    break;
                }
                case R.id.voice: {
                    // Toggles between the hold-to-record view and the text field. Switching to
                    // voice also closes the keyboard and any open toolbar panel, so only one input
                    // mode is on screen.
                    if (mVoiceRecord.getVisibility() == View.VISIBLE) {
                        mVoiceRecord.setVisibility(View.GONE);
                        mInput.setVisibility(View.VISIBLE);
                        showKeyboard();
                    } else {
                        mVoiceRecord.setVisibility(View.VISIBLE);
                        mInput.setVisibility(View.GONE);
                        hideKeyboard();
                        if (mChatToolBar.isShow()) {
                            mChatToolBar.hide();
                        }
                    }
                    break;
                }
                case R.id.send: {
                    // Clearing the field fires mInputWatcher, which hides Send and enables the
                    // voice button again. Send is only visible while the text is non-empty.
                    mConversation.sendTextMessage(mInput.getText().toString());
                    mInput.setText("");

                    break;
                }
                // The title bar's right icon. For a one-to-one chat it opens the cached person's
                // detail screen. For a group it opens the group detail screen for a result, and an
                // OK result there finishes this activity through CODE_CHECK_FINISH.
                case R.id.right_img:

                    if (mSimpleConversation.xsc.chatType == XmppMessage.ChatType.chat) {
                        Person p = PersonManager.getInstance().getTargetIdPerson(Utils.JidToId(mSimpleConversation.xsc.jid));
                        Intent intent = new Intent(mAct, UserDetailActivity.class);
                        intent.putExtra("person", p);
                        startActivity(intent);
                    } else {
                        ChatGroup group = GroupManager.getInstance().getTargetIdGroup(Utils.JidToId(mSimpleConversation.xsc.jid));
                        Intent intent = new Intent(mAct, GroupChatDetailActivity.class);
                        intent.putExtra("group", group);
                        startActivityForResult(intent, CODE_CHECK_FINISH);
                    }
                    break;
                case R.id.del: {
                    // A DEL key down/up pair is dispatched to the EditText, so deletion before the
                    // cursor goes through the normal key handling rather than by editing the text
                    // directly.
                    mInput.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
                    mInput.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
                    break;
                }
                case R.id.seletePhoto: {
                    seletePhoto();
                    break;
                }
                case R.id.takePicture: {
                    takePicture();
                    break;
                }
                case R.id.selectFile: {
                    selectFile();
                    break;
                }
                case R.id.local: {
                    // The picked location comes back as "latlng" and "address" extras, which
                    // onActivityResult forwards to sendLocation.
                    startActivityForResult(new Intent(mAct, LocationActivity.class), CODE_GET_LOCATION);
                    break;
                }
            }
        }
    };

    private IMEUtils mIMEUtils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);
        setSupportBack(true);
        mIMEUtils = new IMEUtils(this);
        mIMEUtils.setOnIMEHappenListener(mIMEHappen);
        mExpressionUtils = new ExpressionUtils(mAct);
        mSimpleConversation = getIntent().getParcelableExtra("conversation");
        if (mSimpleConversation == null) {
            finish();
            return;
        }
        setTitle(mSimpleConversation.name);
        IME = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mLv = (RecyclerView) findViewById(R.id.lv);
        mSend = (TextView) findViewById(R.id.send);
        mInput = (EditText) findViewById(R.id.input);
        mVoiceRecord = (TextView) findViewById(R.id.record_voice);
        mChatToolBar = (FaceToolBarLayout) findViewById(R.id.chat_toolbar);
        mFaceContent = (ViewPager) findViewById(R.id.expression);
        mFaceIndicator = (CirclePageIndicator) findViewById(R.id.indicator);


        mVoiceBtn = findViewById(R.id.voice);

        // A single listener, mClick, serves every button; onClick tells them apart by view id.
        setTargetIdsClickListener(mClick, R.id.face, R.id.voice, R.id.more, R.id.send, R.id.seletePhoto, R.id.takePicture, R.id.selectFile, R.id.local, R.id.del);

        ((RadioButton) findViewById(R.id.emoji)).setOnCheckedChangeListener(mFaceCheck);
        ((RadioButton) findViewById(R.id.qq)).setOnCheckedChangeListener(mFaceCheck);

        // Links the list to the toolbar layout so the toolbar can adjust the list when the panel
        // opens or closes.
        mChatToolBar.relevanceScrollView(findViewById(R.id.lv));

        mInput.addTextChangedListener(mInputWatcher);
        // The input and the list share one touch listener; the listener checks the view id to
        // decide whether to hide the panel and/or the keyboard.
        mInput.setOnTouchListener(mListTouch);
        mLv.setOnTouchListener(mListTouch);

        mFaceIndicator.setPageColor(Color.GRAY);
        mFaceIndicator.setRadius(UnitUtils.dp2px(2.9f));
        mFaceIndicator.setCentered(true);
        mFaceIndicator.setStrokeColor(Color.GRAY);
        mFaceIndicator.setFillColor(Color.rgb(60, 60, 60));

        initUserIcoMap();

        //adapter
        mRefreshHeader = new RefreshHeader(mAct);
        mRefreshHeader.setRefreshListener(mRefreshListener);
        mLayoutManager = new LinearLayoutManager(mAct);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mLv.setLayoutManager(mLayoutManager);
        mLv.addItemDecoration(new ChatListDecoration());

        mAdapter = new ChatAdapter(this, mLv);
        mAdapter.setRefreshView(mRefreshHeader);
        mAdapter.setOnItemClickListener(mItemClick);
        mAdapter.setExpressionUtils(mExpressionUtils);
        mLv.setAdapter(mAdapter);


        mChatTargetJid = mSimpleConversation.xsc.jid;

        ELog.d(TAG, "Create Conversation   " + mChatTargetJid);

        //bind
        iXmpp = XmppHelper.getInstance().bindObject(this);
        //create
        if (mSimpleConversation.xsc.chatType == XmppMessage.ChatType.groupchat) {
            mConversation = iXmpp.createMUCConversation(mChatTargetJid);
            mAdapter.setMucMode();
            setSupportRight(true, R.mipmap.ico_group_chat_detail, mClick);
        } else {
            mConversation = iXmpp.createSingleTalkConversation(mChatTargetJid);
            setSupportRight(true, R.mipmap.ico_single_chat_icon, mClick);
        }

        // Listeners are registered before the first page is loaded, so messages that arrive during
        // setup still reach the adapter.
        mConversation.regiestMessageStatusListener(mMsgStatusChange);
        mConversation.regiestMessageListener(mMsgListener);

        List<XmppMessage> list = new ArrayList<>();
        // The first page is loaded synchronously into a local list; the return value says whether
        // older messages remain. The list then jumps, without animation, to the newest item.
        hasMoreOfflineMsg = mConversation.nextOfflineMessageSync(list);
        mRefreshHeader.setHasMore(hasMoreOfflineMsg);
        mAdapter.setData(list);
        mLv.scrollToPosition(mAdapter.getItemCount() - 1);


        // The recorder drives the record_voice view and reports finished recordings to
        // mRecorderListener.
        mVoiceUtils.init(mAct, mVoiceRecord);
        mVoiceUtils.setRecorderListener(mRecorderListener);

        // Checking the emoji tab fires mFaceCheck, which loads the emoji pages into the pager. It
        // must run after the listeners are attached.
        initmExpression();
    }


    /**
     * Public hooks for components that hold this activity: they can update a message through the
     * conversation, read the conversation or get the target JID.
     */
    public void updateMessage(XmppMessage xmsg) {
        mConversation.updateMessage(xmsg);
    }

    public XmppConversation getConversation() {
        return mConversation;
    }

    public String getChatTargetJid() {
        return mChatTargetJid;
    }

    /**
     * Both group-event callbacks show a toast with the group name and close the chat.
     */
    public void onGroupDissolve(String groupName) {
        Toast.makeText(mAct, groupName + "已经解散", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void onSelfRemove(String groupName) {
        Toast.makeText(mAct, "你已被管理员移出" + groupName, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void initUserIcoMap() {
        mUserIcoMap.put(mSimpleConversation.xsc.jid, mSimpleConversation.ico);
    }


    @Override
    protected void onDestroy() {
        // Cleanup mirrors onCreate. The recorder was created at field initialization, so it is
        // released unconditionally; the other objects may not exist after an early finish.
        super.onDestroy();
        // onCreate may have finished early without a conversation
        if (mConversation != null) {
            mConversation.onDestory();
        }
        mVoiceUtils.onDestory();
        if (mAdapter != null) {
            mAdapter.onDestory();
        }
        XmppHelper.getInstance().unbindObject(this);
    }

    private void initmExpression() {
        ((RadioButton) findViewById(R.id.emoji)).setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // The adapter gets first chance at Back and returns true when it consumes it. Next, an
        // open toolbar panel is hidden. Only then does the activity close.
        if (!mAdapter.onBackPress()) {
            if (mChatToolBar.isShow()) {
                mChatToolBar.hide();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; cancelled pickers do nothing. The three codes are checked
        // first, and anything else is treated as a possible photo or camera result.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_CHECK_FINISH) {
                finish();
            } else if (requestCode == CODE_GET_LOCATION) {

                LatLng latLng = data.getParcelableExtra("latlng");
                String address = data.getStringExtra("address");
                sendLocation(latLng, address);
            } else if (requestCode == CODE_GET_FILE) {
                String filePath = data.getStringExtra("file");
                sendFile(new File(filePath));
            } else if (mPictureUtils.handleRequestCode(mAct, requestCode, data)) {
                File file = mPictureUtils.getFile();
                // A picture is sent only if PictureUtils produced a file that exists on disk.
                if (file != null && file.exists()) {
                    sendImageMsg(file);
                }
            }
        }
    }

    //选择文件
    private void selectFile() {
        Intent intent = new Intent(mAct, FileExplorerActivity.class);
        intent.putExtra("mode", FileExplorerActivity.MODE_SELECT_FILE);
        intent.putExtra("title", "选择文件");
        startActivityForResult(intent, CODE_GET_FILE);
    }

    //从相册 选择照片
    private void seletePhoto() {
        mPictureUtils.seletePhoto(this);
    }

    //拍照
    private void takePicture() {
        mPictureUtils.takePicture(this);
    }

    //发送img 消息
    private void sendImageMsg(File img) {
        mConversation.sendImageMessage(img);
    }

    private void sendFile(File file) {
        mConversation.sendFile(file);
    }


    private void sendLocation(LatLng latLng, String address) {
        XmppMessage xmsg = new XmppMessage();
        xmsg.mContentType = XmppMessage.ContentType.LOCATION;
        // The coordinates are encoded longitude first, then latitude. For example, longitude
        // 116.39 and latitude 39.9 give "116.39,39.9".
        xmsg.mUrl = latLng.longitude + "," + latLng.latitude;
        xmsg.mBody = address;
        mConversation.sendMessage(xmsg);
    }


    public void hideKeyboard() {
        // The keyboard is hidden through the input's window token, and only when the input method
        // manager reports it is active.
        if (IME.isActive()) {
            IME.hideSoftInputFromWindow(mInput.getApplicationWindowToken(), 0);// 隐藏键盘
        }
    }

    public void showKeyboard() {
        // The input is focused first so that showSoftInput has a focused target.
        mInput.requestFocus();
        IME.showSoftInput(mInput, 0);
    }


    private VoiceRecorderUtils.RecorderStatusListener mRecorderListener = new VoiceRecorderUtils.RecorderStatusListener() {
        @Override
        public void onRecorderComplete(File file, long duration) {
            // Recordings under one second are rejected with a toast. For example, 800 ms is
            // dropped and 1500 ms is sent as a voice message with its duration.
            if (duration < 1000) {
                Toast.makeText(mAct, "录音时间太短", Toast.LENGTH_SHORT).show();
            } else {
                mConversation.sendVoiceMessage(file, duration);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mFaceCheck = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the emoji tab loads content. It rebuilds the pager pages with mFaceClick as
            // their click handler and then re-attaches the indicator to the refreshed pager.
            switch (buttonView.getId()) {
                case R.id.emoji:
                    mExpressionUtils.loadEmojiExpression(mFaceContent, mFaceClick);
                    mFaceIndicator.setViewPager(mFaceContent);
                    break;
                case R.id.qq:
                    break;
            }
        }
    };

    private ExpressionUtils.OnItemClickListener mFaceClick = new ExpressionUtils.OnItemClickListener() {
        @Override
        public void onItemClick(View view, SpannableString name) {
            // The chosen expression's SpannableString is appended at the end of the text, not
            // inserted at the cursor.
            mInput.append(name);
        }
    };

    private IMEUtils.IMEHappenListneer mIMEHappen = new IMEUtils.IMEHappenListneer() {
        @Override
        public void onSoftKeyboardHappen(boolean isShow, int imeHeight, int freeHeight) {
            // On API 19 and above the toolbar follows the keyboard: it is placed using the
            // keyboard's height when the keyboard shows, and animated away when it hides. On older
            // versions any keyboard change hides the toolbar at once.
            if (Build.VERSION.SDK_INT >= 19) {
                if (isShow) {
                    mChatToolBar.onImeShow(imeHeight);
                } else {
                    mChatToolBar.hide();
                }
            } else {
                mChatToolBar.hideAtOnce();
            }
        }
    };

    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Views change only when the text moves between empty and non-empty, as detected
            // through the current Send visibility. Typing "a" shows Send and disables voice;
            // further letters change nothing; deleting back to empty reverses it.
            if (s.length() > 0 && mSend.getVisibility() == View.GONE) {
                mVoiceBtn.setEnabled(false);
                mSend.setVisibility(View.VISIBLE);
            } else if (s.length() == 0 && mSend.getVisibility() == View.VISIBLE) {
                mVoiceBtn.setEnabled(true);
                mSend.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnTouchListener mListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On a press, an open panel is hidden unless the touch is on the input, and a touch on
            // the list also hides the keyboard. Returning false lets the views still handle
            // scrolling and focus normally.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (mChatToolBar.isShow() && v.getId() != R.id.input) {
                    mChatToolBar.hide();
                }
                if (v.getId() == R.id.lv) {
                    hideKeyboard();
                }
            }

            return false;
        }
    };
}
