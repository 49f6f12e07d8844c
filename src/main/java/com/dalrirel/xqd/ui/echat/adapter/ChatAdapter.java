/*
 * Renders a chat conversation in a RecyclerView, mapping each message to a layout resource id that
 * also serves as its view type, from which onCreateViewHolder builds the matching Holder subclass.
 * setData puts a RefreshHeaderBean at index 0, so the pull-to-refresh row sits above the messages.
 * Holder.inflate does the shared work of each row (avatar loading, send-failure marker, click and
 * long-click wiring) and then calls the subclass onInflate to fill in the content. A long press
 * opens a ChatPopup whose choice returns through onDialogResult to copy or delete. Voice playback
 * and file downloads go through helpers created on first use and released by onDestory.
 */
package com.dalrirel.xqd.ui.echat.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.im.bean.XmppMessage.Direct;
import com.dalrirel.im.bean.XmppMessage.SendStatus;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.SuperAdapter;
import com.dalrirel.xqd.rubbish.bean.ChatTime;
import com.dalrirel.xqd.rubbish.bean.RefreshHeaderBean;
import com.dalrirel.xqd.ui.echat.ChatFileDownloadUtils;
import com.dalrirel.xqd.ui.echat.RefreshHeader;
import com.dalrirel.xqd.ui.echat.activity.ChatActivity;
import com.dalrirel.xqd.ui.echat.activity.LocationBrowseActivity;
import com.dalrirel.xqd.utils.PhotosBrowseUtils;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.VoicePlayer;
import com.dalrirel.xqd.utils.dialog.ChatPopup;
import com.dalrirel.xqd.utils.dialog.DialogUtils;
import com.dalrirel.xqd.utils.face.ExpressionUtils;
import com.dalrirel.xqd.widget.VoicePlayImageView;

import java.io.File;
import java.util.Collection;

/**
 * The type parameter ties every row to Holder, so onBindViewHolder can call inflate without
 * knowing the message kind.
 */
public class ChatAdapter extends TimeCalculateChatAdapter<ChatAdapter.Holder> {

    // view type of the pull-to-refresh header row
    private static final int HEADER = 66666;
    /**
     * Receives avatar clicks; while null, Holder.onClick returns at once, so even the resend tap
     * on a failed message does nothing.
     */
    private ItemClickListener mListener;
    private LayoutInflater mInflater;
    /**
     * Created lazily by getVoicePlayer and shared by every voice row, so only one player exists
     * per adapter.
     */
    private VoicePlayer mVoicePlayer;
    /**
     * Created lazily by getChatFileDownload; sent files never touch it, only received file rows.
     */
    private ChatFileDownloadUtils mChatFileDownload;
    /**
     * Handed to PhotosBrowseUtils when an image bubble is tapped, together with this adapter and
     * the row position.
     */
    private RecyclerView mRecyclerView;
    private ChatActivity mAct;
    private ExpressionUtils mExpressionUtils;
    /**
     * Read when a holder is constructed, to show or hide its sender label, and in PersonLoad to
     * fill in the name; holders created before setMucMode keep the label hidden.
     */
    private boolean isMuc;
    /**
     * Must be set before the header row's holder is created, because RefreshHolder wraps this view
     * instead of inflating a layout.
     */
    private RefreshHeader mRefreshView;

    /**
     * The ChatActivity is kept both as the base adapter's context and as mAct, for photo browsing,
     * popups and message updates.
     */
    public ChatAdapter(ChatActivity context, RecyclerView recyclerView) {
        super(context);
        this.mAct = context;
        this.mInflater = LayoutInflater.from(context);
        this.mRecyclerView = recyclerView;
    }

    /**
     * Returns the shared player, creating it on first use with the adapter context.
     */
    private VoicePlayer getVoicePlayer() {
        if (mVoicePlayer == null)
            mVoicePlayer = new VoicePlayer(mCtx);
        return mVoicePlayer;
    }

    private ChatFileDownloadUtils getChatFileDownload() {
        if (mChatFileDownload == null)
            mChatFileDownload = new ChatFileDownloadUtils(mCtx);
        return mChatFileDownload;
    }

    /**
     * The base class stores the messages first, then the header bean is inserted at index 0, so
     * messages start at position 1 and getItemViewType maps position 0 to HEADER.
     */
    @Override
    public void setData(Collection<XmppMessage> list) {
        super.setData(list);
        mData.add(0, new RefreshHeaderBean());
        notifyDataSetChanged();
    }

    public void setMucMode() {
        isMuc = true;
    }

    public void setRefreshView(RefreshHeader refreshView) {
        mRefreshView = refreshView;
    }

    /**
     * Hands back whatever hidePhotoBrowse reports, so the activity can treat the back press as
     * used when the photo browser was closed.
     */
    public boolean onBackPress() {
        return PhotosBrowseUtils.hidePhotoBrowse(mAct);
    }

    /**
     * Each helper is released only if it was ever created.
     */
    public void onDestory() {
        if (mVoicePlayer != null) {
            mVoicePlayer.onDestory();
        }
        if (mChatFileDownload != null) {
            mChatFileDownload.onDestory();
        }
    }

    /**
     * The base listener type is ignored here; avatar clicks reach only a listener set through the
     * ItemClickListener overload below.
     */
    @Override
    public void setOnItemClickListener(SuperAdapter.OnItemClickListener l) {

    }

    public void setOnItemClickListener(ItemClickListener l) {
        mListener = l;
    }

    public void setExpressionUtils(ExpressionUtils expressionUtils) {
        mExpressionUtils = expressionUtils;
    }

    /**
     * viewType is the layout id chosen by getItemViewType and is passed on so the holder inflates
     * that layout; any id not listed falls back to the received unknown-message layout.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder;
        switch (viewType) {
            case R.layout.chat_send_txt:
            case R.layout.chat_receive_txt:
                holder = new TextHolder(viewType);
                break;
            case R.layout.chat_send_img:
            case R.layout.chat_receive_img:
                holder = new ImageHolder(viewType);
                break;
            case R.layout.chat_receive_voice:
            case R.layout.chat_send_voice:
                holder = new VoiceHolder(viewType);
                break;
            case R.layout.chat_send_file:
            case R.layout.chat_receive_file:
                holder = new FileHolder(viewType);
                break;
            case R.layout.chat_send_location:
            case R.layout.chat_receive_location:
                holder = new LocationHolder(viewType);
                break;
            case R.layout.chat_time:
                holder = new TimeHolder(viewType);
                break;
            // The header does not inflate a layout; it reuses the view given to setRefreshView.
            case HEADER:
                holder = new RefreshHolder(mRefreshView);
                break;

            case R.layout.chat_send_know_txt:
            case R.layout.chat_receive_know_txt:
                holder = new UnKnowHolder(viewType);
                break;

            default:
                holder = new UnKnowHolder(R.layout.chat_receive_know_txt);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Every row kind fills itself through Holder.inflate, which TimeHolder and RefreshHolder
        // override.
        holder.inflate(getItem(position));
    }

    /**
     * Header and time rows are recognised by class before mContentType is read. For a message, the
     * direction picks the send or receive layout; for example, IMAGE with a received direction
     * gives chat_receive_img. TEXT and any unlisted type start from chat_send_txt and switch to
     * chat_receive_txt when not sent.
     */
    @Override
    public int getItemViewType(int position) {
        XmppMessage xmsg = getItem(position);
        int mLayoutResource = R.layout.chat_send_txt;
        if (xmsg instanceof RefreshHeaderBean) {
            mLayoutResource = HEADER;
        } else if (xmsg instanceof ChatTime) {
            mLayoutResource = R.layout.chat_time;
        } else {
            switch (xmsg.mContentType) {
                case TEXT:
                    if (xmsg.mDirect != Direct.send)
                        mLayoutResource = R.layout.chat_receive_txt;
                    break;
                case IMAGE:
                    mLayoutResource = xmsg.mDirect == Direct.send ? R.layout.chat_send_img
                            : R.layout.chat_receive_img;
                    break;
                case LOCATION:
                    mLayoutResource = xmsg.mDirect == Direct.send ? R.layout.chat_send_location
                            : R.layout.chat_receive_location;
                    break;
                case VOICE:
                    mLayoutResource = xmsg.mDirect == Direct.send ? R.layout.chat_send_voice
                            : R.layout.chat_receive_voice;
                    break;
                case FILE:
                    mLayoutResource = xmsg.mDirect == Direct.send ? R.layout.chat_send_file
                            : R.layout.chat_receive_file;
                    break;
                case UNKNOW:
                    mLayoutResource = xmsg.mDirect == Direct.send ? R.layout.chat_send_know_txt
                            : R.layout.chat_receive_know_txt;
                    break;
                default:
                    if (xmsg.mDirect != Direct.send)
                        mLayoutResource = R.layout.chat_receive_txt;
                    break;
            }
        }
        return mLayoutResource;
    }

    public interface ItemClickListener {
        void onBubbleClick(XmppMessage xmg);

        void onUserIcoClick(XmppMessage xmg);
    }

    /**
     * Callback for an asynchronous person lookup. Rows are recycled, so the avatar's tag holds the
     * id the row shows now, and a result for another id is dropped. Example: a row bound to id 5
     * is rebound to id 9 before the load for 5 returns; the tag reads 9, so the late result is
     * ignored.
     */
    private class PersonLoad extends PersonManager.SimplePersonTask {
        private ImageView mImg;
        private TextView mSender;

        public PersonLoad(ImageView img, TextView sender) {
            this.mImg = img;
            this.mSender = sender;
        }

        @Override
        public void onLoad(Person p) {
            final Integer id = (Integer) mImg.getTag();
            if (id == p.id) {
                if (isMuc && mSender != null)
                    mSender.setText(p.name);
                IMG.displayUserIco(p.pictureUrl, mImg);
            }
        }
    }

    /**
     * Base row that keeps the avatar, sender label and send-status views found in each message
     * layout, and is the click, long-click and popup-result target for its row.
     */
    public abstract class Holder extends SuperAdapter.SuperHolder implements View.OnClickListener,
            ChatPopup.LongClickListener, DialogUtils.DialogResult {

        public ViewGroup itemView;
        public ImageView ico;
        public TextView sender;
        public ImageView sendStatus;

        /**
         * Inflates with no parent. The sender label may be absent from a layout, hence the null
         * check; its visibility is fixed here from isMuc.
         */
        public Holder(int res) {
            super(mInflater.inflate(res, null, false), null);
            itemView = (ViewGroup) super.itemView;
            ico = (ImageView) itemView.findViewById(R.id.ico);
            sendStatus = (ImageView) itemView.findViewById(R.id.send_status);
            sender = (TextView) itemView.findViewById(R.id.sender);
            if (sender != null) {
                if (isMuc)
                    sender.setVisibility(View.VISIBLE);
                else
                    sender.setVisibility(View.GONE);
            }
        }

        /**
         * Used only for the header: no views are looked up, so ico, sender and sendStatus stay
         * null, which is why RefreshHolder overrides inflate.
         */
        public Holder(View view) {
            super(view, null);
        }

        /**
         * Tags the avatar with the target's id before starting the load, so PersonLoad can discard
         * stale results. Sent messages show the current user's picture directly; received ones
         * load the person. For sent messages, the status icon is shown only for UPLOAD_FAIL or
         * SEND_FAIL, and tapping it resends. The content is filled last, through onInflate.
         */
        protected void inflate(XmppMessage data) {
            XmppMessage xmsg = getItem(getAdapterPosition());
            int id = Utils.JidToId(xmsg.mTarget);
            ico.setTag(id);
            if (xmsg.mDirect == Direct.send) {
                IMG.displayUserIco(User.getInstance().pictureUrl, ico);
            } else {
                PersonManager.getInstance().loadTargetIdPerson(id,
                        new PersonLoad(ico, sender));
            }
            ico.setOnClickListener(this);
            getBubbleView().setOnClickListener(this);
            // A long press on the bubble comes back to onLongClick below.
            ChatPopup.listenerWith(getBubbleView(), this);
            if (data.mDirect == Direct.send) {
                if (data.mSendStatus == SendStatus.UPLOAD_FAIL
                        || data.mSendStatus == SendStatus.SEND_FAIL)
                    sendStatus.setVisibility(View.VISIBLE);
                else
                    sendStatus.setVisibility(View.GONE);
                sendStatus.setOnClickListener(this);
            }
            onInflate(data);
        }

        public abstract void onInflate(XmppMessage xmsg);

        /**
         * x and y are relative to the pressed view, so the view's window offset is added to place
         * the popup in window coordinates. Example: a touch at (10,20) on a bubble at (100,300)
         * opens the popup at (110,320).
         */
        @Override
        public void onLongClick(View v, float x, float y) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            x += location[0];
            y += location[1];
            ChatPopup.showChatPopupAt(mAct, x, y, v, this);
        }

        @Override
        public void onDialogResult(Object result) {
            // The popup's choices: copy takes getContentText, delete removes the message.
            switch ((Integer) result) {
                case ChatPopup.RESULT_COPY:
                    ClipboardManager cm = (ClipboardManager) mCtx
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null,
                            getContentText()));
                    break;
                case ChatPopup.RESULT_DEL:
                    // The message is read before removeData, because once the row is removed this
                    // holder's adapter position no longer points at it.
                    XmppMessage xmsg = getItem(getAdapterPosition());
                    ((ChatActivity) mCtx).getConversation()
                            .deleteMessage(xmsg);
                    removeData(xmsg);
                    break;
            }
        }

        /**
         * Only the avatar and send-status ids are handled here; subclasses check their own bubble
         * ids first and pass anything else down.
         */
        @Override
        public void onClick(View v) {
            if (mListener == null)
                return;
            switch (v.getId()) {
                case R.id.ico:
                    mListener.onUserIcoClick(mData
                            .get(getAdapterPosition()));
                    break;
                case R.id.send_status:
                    ((ChatActivity) mCtx).getConversation()
                            .reSendMessage(getItem(
                                    getAdapterPosition()));
                    // Hidden at once after the resend request; the next bind shows it again if the
                    // status is still a failure.
                    sendStatus.setVisibility(View.GONE);
                    break;
            }
        }

        public abstract String getContentText();

        public abstract View getBubbleView();
    }

    /**
     * Row for text messages, where the text view itself acts as the bubble for clicks and long
     * presses.
     */
    public class TextHolder extends Holder {

        public TextView txt;

        public TextHolder(int res) {
            super(res);
            txt = (TextView) itemView.findViewById(R.id.txt_content);
        }

        @Override
        public View getBubbleView() {
            return txt;
        }

        @Override
        public String getContentText() {
            return getItem(getAdapterPosition()).mBody;
        }

        @Override
        public void onInflate(XmppMessage xmsg) {
            // ExpressionUtils.translate turns the raw body into display text before it is shown.
            txt.setText(ExpressionUtils.translate(mCtx, xmsg.mBody));
        }

    }

    /**
     * Shows a fixed notice instead of the body, and the same notice is what the copy action puts
     * on the clipboard.
     */
    public class UnKnowHolder extends TextHolder {

        public UnKnowHolder(int res) {
            super(res);
        }

        @Override
        public String getContentText() {
            return "当前版本暂不支持该类型消息，请升级到最新版本";
        }

        @Override
        public void onInflate(XmppMessage xmsg) {
            txt.setText("当前版本暂不支持该类型消息，请升级到最新版本");
        }

    }

    /**
     * Row for image messages; copying gives a fixed label, since there is no text to copy.
     */
    public class ImageHolder extends Holder {

        public ImageView img;
        public View imgBubble;

        public ImageHolder(int res) {
            super(res);
            img = (ImageView) itemView.findViewById(R.id.img_content);
            imgBubble = itemView.findViewById(R.id.img_bubble);
        }

        @Override
        public View getBubbleView() {
            return imgBubble;
        }

        @Override
        public String getContentText() {
            return "图片";
        }

        @Override
        public void onInflate(XmppMessage xmsg) {
            // The local file is used only if the path is set and the file still exists; otherwise
            // the remote URL is loaded.
            if (xmsg.mLocalUrl != null && new File(xmsg.mLocalUrl).exists())
                IMG.displayLocalImage(xmsg.mLocalUrl, img);
            else
                IMG.displayImage(xmsg.mUrl, img);
        }

        /**
         * A tap on the image bubble opens the photo browser at this row's position; other ids go
         * to the base handler.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_bubble:
                    PhotosBrowseUtils.browsePhotots(mAct, mRecyclerView, ChatAdapter.this, getAdapterPosition());
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }
    }

    /**
     * Row for voice messages; mBody carries the duration, and received messages also show an
     * unplayed marker.
     */
    public class VoiceHolder extends Holder {

        public VoicePlayImageView mPlay;
        public TextView mDuration;
        public View voiceBubble;
        public ImageView mPlayStatus;
        public XmppMessage mCurrentXmg;

        public VoiceHolder(int res) {
            super(res);
            mPlay = (VoicePlayImageView) itemView
                    .findViewById(R.id.play);
            mDuration = (TextView) itemView
                    .findViewById(R.id.duration);
            voiceBubble = itemView.findViewById(R.id.voice_layout);
            mPlayStatus = (ImageView) itemView.findViewById(R.id.isPlayed);
        }

        @Override
        public void onInflate(XmppMessage xmsg) {
            mCurrentXmg = xmsg;
            // The body is shown with a trailing quote mark, so a body of "12" reads 12".
            mDuration.setText(String.format("%s\"", xmsg.mBody));
            if (xmsg.mDirect == Direct.receive) {
                mPlay.setLeftStatus();
                if (xmsg.isVoicePlayed) {
                    mPlayStatus.setVisibility(View.GONE);
                } else {
                    mPlayStatus.setVisibility(View.VISIBLE);
                }
            }
            // isVoicePlaying on the message decides the animation state, so a rebound row shows
            // the right state during playback.
            if (xmsg.isVoicePlaying) {
                mPlay.play();
            } else {
                mPlay.stop();
            }
            voiceBubble.setOnClickListener(this);
        }

        /**
         * Playback goes through the shared player with this holder; a received message is then
         * marked played, saved through updateMessage, and its marker hidden without waiting for a
         * rebind.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.voice_layout:
                    XmppMessage xmg = mData.get(getAdapterPosition());
                    getVoicePlayer().Play(xmg,
                            VoiceHolder.this);
                    if (xmg.mDirect == Direct.receive) {
                        xmg.isVoicePlayed = true;
                        mAct.updateMessage(xmg);
                        mPlayStatus.setVisibility(View.GONE);
                    }
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }

        @Override
        public View getBubbleView() {
            return voiceBubble;
        }

        @Override
        public String getContentText() {
            return "语音";
        }

    }

    /**
     * Row for file messages, showing name, type icon, size or download state, and a status line.
     */
    public class FileHolder extends Holder {

        public View fileBubble;
        public TextView mFileName;
        public TextView mFileSize;
        public TextView mSendStatus;

        public ProgressBar mProgressBar;
        public ImageView mTypeIcon;
        public XmppMessage mShowMessage;

        public FileHolder(int res) {
            super(res);
            mFileName = (TextView) itemView.findViewById(R.id.file_name);
            mFileSize = (TextView) itemView.findViewById(R.id.file_size);
            mSendStatus = (TextView) itemView.findViewById(R.id.file_status);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            mTypeIcon = (ImageView) itemView.findViewById(R.id.type_ico);
            fileBubble = itemView.findViewById(R.id.file_content);
        }

        @Override
        public String getContentText() {
            return "文件" + getItem(getAdapterPosition()).mBody;
        }

        /**
         * The base handler runs first for the avatar and send-status taps. A bubble tap on a sent
         * file opens the local copy if it still exists and shows a short toast otherwise; received
         * files go to the download helper, which decides what to do.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.file_content:
                    XmppMessage xmsg = getItem(getAdapterPosition());
                    if (xmsg.mDirect == Direct.send) {
                        if (xmsg.mLocalUrl != null) {
                            File file = new File(xmsg.mLocalUrl);
                            if (file.exists()) {
                                Utils.openFile(mCtx, file);
                            } else {
                                Toast.makeText(mCtx, "文件已删除", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mCtx, "文件已删除", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        getChatFileDownload().chatBubbleViewClick(this, xmsg);
                    }
                    break;
            }
        }

        @Override
        public View getBubbleView() {
            return fileBubble;
        }

        /**
         * The suffix is whatever follows the last dot: "report.pdf" gives "pdf", while a name with
         * no dot uses the whole name. If the body is null, substring throws and the generic icon
         * is shown. For sent files, SEND_SUCCESS and SENDING take the first label, UPLOADING the
         * middle one, and any other status the last. Received files are bound by the download
         * helper.
         */
        @Override
        public void onInflate(XmppMessage xmsg) {
            mFileName.setText(xmsg.mBody);
            try {
                String suffix = xmsg.mBody.substring(xmsg.mBody.lastIndexOf(".") + 1);
                mTypeIcon.setImageResource(Utils.getIconBySuffix(suffix));
            } catch (Exception e) {
                mTypeIcon.setImageResource(R.mipmap.ico_unknow);
            }
            if (xmsg.mDirect == Direct.send) {
                mFileSize.setText(Utils.translateFileSize(xmsg.mFileSize));
                if (xmsg.mSendStatus == SendStatus.SEND_SUCCESS || xmsg.mSendStatus == SendStatus.SENDING) {
                    mSendStatus.setText("发送成功");
                } else {
                    if (xmsg.mSendStatus == SendStatus.UPLOADING || xmsg.mSendStatus == SendStatus.SENDING) {
                        mSendStatus.setText("发送中...");
                    } else {
                        mSendStatus.setText("发送失败");
                    }
                }
            } else {
                getChatFileDownload().bindChatBubbleView(this, xmsg);
            }
        }
    }

    /**
     * Row for time separators; the time text is the layout's first child, and mBody already holds
     * the formatted time.
     */
    public class TimeHolder extends Holder {

        private TextView mTime;

        public TimeHolder(int res) {
            super(res);
            mTime = (TextView) itemView.getChildAt(0);
        }

        /**
         * Replaces the base inflate, so no avatar, status icon or click wiring is attempted on
         * this row.
         */
        @Override
        protected void inflate(XmppMessage xmsg) {
            mTime.setText(xmsg.mBody);
        }

        @Override
        public void onInflate(XmppMessage xmsg) {
        }

        @Override
        public View getBubbleView() {
            return null;
        }

        @Override
        public String getContentText() {
            return null;
        }

    }

    /**
     * Half of a 200 by 120 size, scaled by screen density, written as "w*h"; at density 2.0 this
     * gives "200*120", and the URL below asks for scale=2.
     */
    private String locationImageSize = (int) (Config.DENSITY * 200 / 2) + "*" + (int) (Config.DENSITY * 120 / 2);

    /**
     * The same coordinate string is used both to centre the map and to place the marker, at a
     * fixed zoom of 16.
     */
    public String getLocationPicString(String latlng) {
        return "http://restapi.amap.com/v3/staticmap?location=" + latlng + "&zoom=16&size=" + locationImageSize + "&markers=mid,,:" + latlng + "&key=YOUR_AMAP_KEY&scale=2";
    }

    /**
     * Row for location messages, showing a static map image of mUrl and the address text from
     * mBody.
     */
    public class LocationHolder extends Holder {

        public ImageView img;
        public TextView address;
        public View loacalBubble;

        public LocationHolder(int res) {
            super(res);
            img = (ImageView) itemView.findViewById(R.id.img_content);
            address = (TextView) itemView.findViewById(R.id.address);
            loacalBubble = itemView.findViewById(R.id.local_bubble);
            itemView.findViewById(R.id.local_bubble).setOnClickListener(this);
        }

        @Override
        public void onInflate(XmppMessage xmsg) {
            IMG.displayImageWithoutPrefix(getLocationPicString(xmsg.mUrl), img);
            address.setText(xmsg.mBody);
        }

        /**
         * mUrl must hold two comma-separated numbers; both are parsed and sent with the address to
         * LocationBrowseActivity. A value without a comma throws while reading the second part.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local_bubble:
                    Intent intent = new Intent(mCtx, LocationBrowseActivity.class);
                    XmppMessage xmsg = getItem(getAdapterPosition());
                    String[] ls = xmsg.mUrl.split(",");
                    double lat = Double.valueOf(ls[0]);
                    double lng = Double.valueOf(ls[1]);
                    intent.putExtra("latlng", new LatLng(lng, lat));
                    intent.putExtra("address", xmsg.mBody);
                    mCtx.startActivity(intent);
                    break;
                default:
                    super.onClick(v);
                    break;
            }
        }

        @Override
        public View getBubbleView() {
            return loacalBubble;
        }

        @Override
        public String getContentText() {
            return getItem(getAdapterPosition()).mBody;
        }

    }

    /**
     * Header row that only hosts the external refresh view; it has no message views, so binding
     * does nothing and it has neither a bubble nor copy text.
     */
    public class RefreshHolder extends Holder {

        public RefreshHolder(View view) {
            super(view);
        }

        @Override
        protected void inflate(XmppMessage xmsg) {

        }

        @Override
        public void onInflate(XmppMessage xmsg) {

        }

        @Override
        public View getBubbleView() {
            return null;
        }

        @Override
        public String getContentText() {
            return null;
        }

    }

}
