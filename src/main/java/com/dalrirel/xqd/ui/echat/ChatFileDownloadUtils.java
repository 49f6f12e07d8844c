/*
 * Drives file-message bubbles in a chat list through three states (not downloaded, downloading,
 * downloaded) and starts downloads through the shared DownloadManager. bindChatBubbleView picks
 * the state from the local file, this instance's mDownloading map or the manager's own active
 * tasks, then records the shown message on the holder. chatBubbleViewClick opens a finished file
 * or starts a download with a DownloadStatusListener, which updates its holder only while that
 * holder still shows the same message. onDestory detaches every tracked listener and should be
 * called when the owner is torn down.
 */
package com.dalrirel.xqd.ui.echat;

import android.content.Context;
import android.view.View;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.im.MessageDistribute;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.xqd.base.core.download.DownloadManager;
import com.dalrirel.xqd.ui.echat.adapter.ChatAdapter;
import com.dalrirel.xqd.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class ChatFileDownloadUtils {
    /**
     * Messages whose download this instance is following, each mapped to the listener receiving
     * its callbacks; entries leave on completion, on failure, or all at once in onDestory.
     */
    private HashMap<XmppMessage, DownloadManager.DownloadListener> mDownloading = new HashMap<XmppMessage, DownloadManager.DownloadListener>();
    private Context mCtx;

    public ChatFileDownloadUtils(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Hands each tracked listener to removeTargetCallback so no later callback writes into
     * recycled holders, then forgets all entries.
     */
    public void onDestory() {
        DownloadManager dm = DownloadManager.getInstance();
        for (DownloadManager.DownloadListener l : mDownloading.values()) {
            dm.removeTargetCallback(l);
        }
        mDownloading.clear();
    }

    public void bindChatBubbleView(ChatAdapter.FileHolder holder, XmppMessage xmsg) {
        //检查本地映射文件是否存在
        if (xmsg.mLocalUrl != null && new File(xmsg.mLocalUrl).exists()) {
            changeDownloadComplete(holder, xmsg);
        } else if (mDownloading.containsKey(xmsg)) {
            //xmsg正在下载
            ((DownloadStatusListener) mDownloading.get(xmsg)).mHolder = holder;
            changeDownloading(holder);
        } else if (DownloadManager.getInstance().isDownloading(URL.getFileUrl(xmsg.uuid))) {
            //重新更新监听器  避免重新绑定导致错误
            DownloadStatusListener listener = new DownloadStatusListener(holder, xmsg);
            boolean success = DownloadManager.getInstance().updateTargetDownloadTaskListener(URL.getFileUrl(xmsg.uuid), listener);
            if (success) {
                changeDownloading(holder);
                mDownloading.put(xmsg, listener);
            } else {
                changeNotDownload(holder, xmsg);
            }
        } else {
            changeNotDownload(holder, xmsg);
        }
        // checkCurrent compares against this reference, so listeners whose holder has since been
        // bound to another message stop touching it.
        holder.mShowMessage = xmsg;
    }

    /**
     * Clicks while a download is tracked do nothing; the listener is put into the map before
     * download is called so a rebind during start already sees it.
     */
    public void chatBubbleViewClick(ChatAdapter.FileHolder holder, XmppMessage xmsg) {
        if (xmsg.mLocalUrl != null && new File(xmsg.mLocalUrl).exists()) {
            Utils.openFile(mCtx, new File(xmsg.mLocalUrl));
        } else if (!mDownloading.containsKey(xmsg)) {
            DownloadStatusListener listener = new DownloadStatusListener(holder, xmsg);
            mDownloading.put(xmsg, listener);

            DownloadManager.getInstance().download(URL.getFileUrl(xmsg.uuid), getTargetDownloadSaveFile(xmsg), listener);
        }
    }

    private void changeDownloading(ChatAdapter.FileHolder holder) {
        holder.mSendStatus.setText("");
        holder.mFileSize.setText("文件下载中...");
        holder.mSendStatus.setText("");
        holder.mProgressBar.setVisibility(View.VISIBLE);
        holder.mProgressBar.setProgress(0);
    }

    private void changeDownloadComplete(ChatAdapter.FileHolder holder, XmppMessage xmsg) {
        holder.mFileSize.setText(Utils.translateFileSize(xmsg.mFileSize));
        holder.mSendStatus.setText("已下载");
        holder.mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void changeNotDownload(ChatAdapter.FileHolder holder, XmppMessage xmsg) {
        holder.mFileSize.setText(Utils.translateFileSize(xmsg.mFileSize));
        holder.mSendStatus.setText("未下载");
        holder.mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * mkdirs runs on each call so the cache folder exists before the manager writes; its result is
     * not checked.
     */
    public File getTargetDownloadSaveFile(XmppMessage xmsg) {
        Config.SDCARD_CACHE_DIR.mkdirs();
        // Concatenating with "" turns a null body into the text null; getName keeps only the last
        // path segment, so a body of a/b/report.pdf gives report.pdf, and empty, "." or ".." fall
        // back to the uuid.
        String fileName = new File("" + xmsg.mBody).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "" + xmsg.uuid;
        }
        File saveFile = new File(Config.SDCARD_CACHE_DIR, fileName);
        return saveFile;
    }

    /**
     * Inner class so it can reuse the state-change helpers and remove itself from mDownloading
     * when the transfer ends.
     */
    private class DownloadStatusListener implements DownloadManager.DownloadListener {
        private ChatAdapter.FileHolder mHolder;
        private XmppMessage mXmsg;

        public DownloadStatusListener(ChatAdapter.FileHolder holder, XmppMessage xmsg) {
            mHolder = holder;
            mXmsg = xmsg;
        }

        private boolean checkCurrent() {
            return mHolder.mShowMessage == mXmsg;
        }

        @Override
        public void onStart(String url) {
            if (checkCurrent()) {
                mHolder.mSendStatus.setText("");
                mHolder.mFileSize.setText("文件下载中...");
                mHolder.mSendStatus.setText("");
                mHolder.mProgressBar.setVisibility(View.VISIBLE);
                mHolder.mProgressBar.setProgress(0);
            }
        }

        @Override
        public void onProgressUpdate(long total, long progress) {
            // The ratio is taken in float before scaling, so 512 of 2048 bytes gives 25; integer
            // division would give 0 until the end.
            int pro = (int) ((float) progress / (float) total * 100);
            if (checkCurrent()) {
                mHolder.mProgressBar.setProgress(pro);
            }
        }

        @Override
        public void onComplete(String url, File file) {
            if (checkCurrent()) {
                changeDownloadComplete(mHolder, mXmsg);
            }
            // The local path and message update happen even when the holder shows another message,
            // so the next bind finds the file; removing the map entry last keeps the message
            // tracked until then.
            mXmsg.mLocalUrl = file.getAbsolutePath();
            MessageDistribute.getInstance().processUpdateMessage(mXmsg, mXmsg.mSendStatus);

            mDownloading.remove(mXmsg);
        }

        @Override
        public void onFailure(Exception e, String url) {
            if (checkCurrent()) {
                mHolder.mSendStatus.setText("下载失败");
                mHolder.mFileSize.setText(Utils.translateFileSize(mXmsg.mFileSize));
                mHolder.mProgressBar.setVisibility(View.INVISIBLE);
            }
            // On failure only the tracking is dropped, so a later click can start the download
            // again.
            mDownloading.remove(mXmsg);
        }
    }
}
