/*
 * Plays chat voice messages one at a time through a single reused MediaPlayer, as a toggle:
 * playing the message that is already playing stops it. Play first tries the message's local file,
 * then a cached download in the EQT folder on external storage, and otherwise downloads the audio
 * and plays it when the download completes. mCurrentMessage and mVoiceHolder track what is
 * playing. The message's isVoicePlaying flag is set and its holder redrawn via onInflate on start;
 * stopCurrentMessage clears both on completion, stop, download failure or prepare failure.
 * onDestory releases the player, and a later Play builds a new one.
 */
package com.dalrirel.xqd.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Environment;

import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestController;
import com.dalrirel.base.net.callback.FileDownloadCallback;
import com.dalrirel.im.bean.XmppMessage;
import com.dalrirel.xqd.ui.echat.adapter.ChatAdapter;

import java.io.File;

import okhttp3.Headers;

public class VoicePlayer {

    private File mDirectory = new File(Environment.getExternalStorageDirectory(),
            "EQT");
    private Context mCtx;
    private HTTP mHttp;
    private RequestController mRequestController;
    private XmppMessage mCurrentMessage;
    private MediaPlayer mMediaPlayer;
    private ChatAdapter.VoiceHolder mVoiceHolder;
    /**
     * Completion goes through stopCurrentMessage so the message's playing mark is cleared and its
     * row redrawn.
     */
    private MediaPlayer.OnCompletionListener mPlayComplete = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            stopCurrentMessage();
        }
    };
    /**
     * Playback starts only here, after the prepareAsync call in preparePlay finishes loading the
     * file.
     */
    private MediaPlayer.OnPreparedListener mPrepared = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public VoicePlayer(Context ctx) {
        this.mCtx = ctx;
        mDirectory.mkdirs();
    }

    private HTTP getHttp() {
        if (mHttp == null) {
            mHttp = new HTTP(false);
        }
        return mHttp;
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mPrepared);
        mMediaPlayer.setOnCompletionListener(mPlayComplete);
    }

    /**
     * Any message in progress is stopped and its pending download callback cancelled before a new
     * one starts. It returns false when the tapped message equals the one just stopped, so tapping
     * a playing voice twice stops it instead of restarting.
     */
    private boolean checkMediaPlay(XmppMessage xmsg) {
        boolean needPlay = true;
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        if (this.mCurrentMessage != null) {
            if (mRequestController != null) {
                mRequestController.cancelCallback();
            }

            XmppMessage current = this.mCurrentMessage;
            stopCurrentMessage();
            if (current.equals(xmsg)) {
                needPlay = false;
            }
        }
        return needPlay;
    }

    /**
     * Requires mCurrentMessage and mVoiceHolder to be set.
     */
    private void stopCurrentMessage() {
        stopPlay();
        this.mCurrentMessage.isVoicePlaying = false;
        mVoiceHolder.onInflate(this.mCurrentMessage);
        this.mCurrentMessage = null;
        this.mVoiceHolder = null;
    }

    private void stopPlay() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // reset returns the player to the idle state that setDataSource requires before
                // the next file; stop can throw when nothing was prepared, hence the catch.
                mMediaPlayer.reset();
            }
        }
    }

    public void Play(XmppMessage xmsg, ChatAdapter.VoiceHolder holder) {
        if (checkMediaPlay(xmsg)) {
            this.mCurrentMessage = xmsg;
            this.mVoiceHolder = holder;

            this.mCurrentMessage.isVoicePlaying = true;
            mVoiceHolder.onInflate(this.mCurrentMessage);

            // Lookup order: the message's own local path, then the cache file for its server URL,
            // then a download into that same cache file.
            if (xmsg.mLocalUrl != null && new File(xmsg.mLocalUrl).exists()) {
                preparePlay(new File(xmsg.mLocalUrl));
            } else {
                String url = User.getInstance().PCBaseUrl + xmsg.mUrl;
                File file = getVoiceFile(url);
                if (file.exists()) {
                    preparePlay(file);
                } else {
                    this.mRequestController = getHttp()
                            .request(
                                    url,
                                    new FileDownloadCallback(file) {

                                        @Override
                                        public void onSuccess(
                                                Headers header,
                                                File result,
                                                boolean isCache,
                                                Object... extra) {
                                            // Clearing the controller first means checkMediaPlay
                                            // will not try to cancel a finished request.
                                            VoicePlayer.this.mRequestController = null;
                                            if (!result.exists()) {
                                                // A reported success with no file on disk is treated
                                                // as a failure, which ends the message's playing
                                                // state.
                                                onFailure(null);
                                                return;
                                            }
                                            preparePlay(result);
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            VoicePlayer.this.mRequestController = null;
                                            stopCurrentMessage();
                                        }

                                    });
                }
            }
        }
    }

    private void preparePlay(File file) {
        try {
            mMediaPlayer.setDataSource(file.getAbsolutePath());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // If the file cannot be loaded, the message is unmarked so its row does not stay in
            // the playing state.
            stopCurrentMessage();
        }
    }

    public void onDestory() {
        if (this.mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The field is nulled so the next Play call creates a fresh player in
                // checkMediaPlay.
                mMediaPlayer.release();
                this.mMediaPlayer = null;
            }

        }
    }

    private File getVoiceFile(String url) {
        // The cache name comes from the URL's hashCode, so the same URL always maps to the same
        // file and a completed download is reused; the hash may be negative, giving a name such as
        // vp_-42.
        File file = new File(mDirectory, "vp_" + url.hashCode());
        return file;
    }

}
