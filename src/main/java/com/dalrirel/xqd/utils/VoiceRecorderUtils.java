/*
 * Records press-and-hold voice messages from the microphone into AMR files on external storage,
 * driven by touches on one button. A press calls start(), which on first use creates the output
 * directory and one reusable MediaRecorder, then begins recording, shows a status popup and starts
 * a 200 ms loop that maps the mic level to one of six images. Moving the finger updates the cancel
 * or send hint, and a release or cancel calls stop() and then either hands the file and duration
 * to the listener or deletes the file. init() must run before any touch, and onDestory() releases
 * the recorder.
 */
package com.dalrirel.xqd.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrirel.base.utils.ELog;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.EQTPopupWindow;

import java.io.File;

public class VoiceRecorderUtils {
    private Activity mAct;
    private File mDirectory;
    private File mFile;
    private boolean isInit;

    private TextView mActionView;
    private ImageView mImg;
    private TextView mTv;

    private float mDownY;
    private float mDeltaY;

    private boolean isPlaying;

    /**
     * Negative pixel threshold set in init as 45 dp upward; at density 2 it is -90, so a drag more
     * than 90 px above the press point counts as cancel.
     */
    private int MIN_DELTAY_CANCEL;

    /**
     * Whether the hint currently shows the cancel state; preformStatusChange flips it only when
     * the threshold is crossed, so the texts are set once per crossing.
     */
    private boolean isCancel;

    /**
     * Level images from quietest to loudest; mVoiceUpdater indexes 0 to 5 and sends anything
     * higher to the last one.
     */
    private int[] voicesSize = new int[]{
            R.mipmap.bg_voice_size1, R.mipmap.bg_voice_size2, R.mipmap.bg_voice_size3
            , R.mipmap.bg_voice_size4, R.mipmap.bg_voice_size5, R.mipmap.bg_voice_size6};
    private ImageView mIco;

    public interface RecorderStatusListener {
        public void onRecorderComplete(File voiceFile, long duration);
    }

    private RecorderStatusListener mListener;

    private EQTPopupWindow mPopupWindow;

    private MediaRecorder mMediaRecorder;

    private long startTime;

    private long endTime;

    /**
     * Runs on the first start() only; the recorder made here is reused for every later recording
     * because stop() resets it rather than releasing it.
     */
    private void initnner() {
        isInit = true;
        mDirectory = new File(Environment.getExternalStorageDirectory(), "EQT");
        mDirectory.mkdirs();
        mMediaRecorder = new MediaRecorder();
    }

    public void init(Activity act, View actionView) {
        this.mAct = act;
        mAct.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mActionView = (TextView) actionView;
        mActionView.setClickable(true);
        mActionView.setOnTouchListener(mTouchListener);
        // Converts 45 dp to pixels and negates it, since moving the finger up gives a negative
        // delta.
        MIN_DELTAY_CANCEL = -(int) (this.mAct.getResources().getDisplayMetrics().density * 45);
    }

    public void setRecorderListener(RecorderStatusListener mListener) {
        this.mListener = mListener;
    }

    public void start() {
        if (!isInit)
            initnner();
        mFile = getVoiceOutFile();
        // A failure of these two optional settings is only logged, so recording still goes ahead.
        try {
            mMediaRecorder.setAudioSamplingRate(8000);
            mMediaRecorder.setAudioEncodingBitRate(7950);
        } catch (Exception e) {
            ELog.printException(e);
        }
        try {
            mMediaRecorder.setAudioChannels(1);
            // MediaRecorder requires this order: source, then output format, then encoder and
            // output file, then prepare and start; any failure skips the rest, leaving isPlaying
            // false and no popup.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPlaying = true;
            // Taken after the recorder has started, so getDuration measures recording time only.
            startTime = SystemClock.uptimeMillis();
            mActionView.setSelected(true);
            // The popup must be shown before monitoring starts, because startMonitorVoiceSize only
            // posts once the popup has supplied mIco.
            showStatusPopup();
            startMonitorVoiceSize();
        } catch (Exception e) {
            ELog.printException(e);
        }
    }

    public void stop() {
        try {
            stopMonitorVoiceSize();
            // The level loop is stopped first so it does not poll the recorder after reset; reset
            // returns the recorder to its initial state for the next start.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            endTime = SystemClock.uptimeMillis();
            isPlaying = false;
        } catch (Exception e) {
            ELog.printException(e);
            if (mMediaRecorder != null)
                mMediaRecorder.reset();
            if (mFile != null)
                mFile.delete();
            // Nothing usable was recorded: a zero duration makes the listener report it as too
            // short instead of sending it.
            endTime = startTime;
        }
        // Runs on both paths, so the popup is closed and the button restored even after a failed
        // stop.
        cancel();
    }

    /**
     * Dismisses the status popup if it is showing and puts the button back to its unselected
     * hold-to-talk text; the popup reference is dropped so the next start builds a fresh one.
     */
    private void cancel() {
        if (mPopupWindow != null && mPopupWindow.isShow()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        mActionView.setSelected(false);
        mActionView.setText("按住 说话");
    }

    /**
     * Elapsed uptime in milliseconds between start and stop; 0 after a failed stop.
     */
    public long getDuration() {
        return endTime - startTime;
    }

    /**
     * Releases the recorder's native resources and drops the reference, which also makes
     * mVoiceUpdater return at its next run.
     */
    public void onDestory() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Each recording gets a new file in the EQT directory, named from the current time in
     * milliseconds, with no extension.
     */
    private File getVoiceOutFile() {
        return new File(mDirectory, "voice_" + System.currentTimeMillis());
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true for every event keeps move and up events coming to this button for
            // the whole gesture.
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = y;
                    mDeltaY = 0;
                    start();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Positive when the finger moves down, negative when it moves up from the
                    // press point.
                    mDeltaY = y - mDownY;
                    preformStatusChange();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    stop();
                    // mDeltaY holds the value from this gesture's last move event, 0 without one.
                    // At or above the threshold the recording is delivered; further up, the file
                    // is removed.
                    if (mDeltaY > MIN_DELTAY_CANCEL) {
                        // setRecorderListener must have been called before the first release,
                        // since the listener is called directly.
                        mListener.onRecorderComplete(mFile, endTime - startTime);
                    } else {
                        if (mFile != null && mFile.exists())
                            mFile.delete();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Changes the popup hint and button text only when the delta crosses MIN_DELTAY_CANCEL in
     * either direction; with threshold -90, a delta of -100 switches to the release-to-cancel
     * texts and a later -50 switches back.
     */
    private void preformStatusChange() {
        if (mDeltaY < MIN_DELTAY_CANCEL) {
            if (!isCancel) {
                isCancel = true;
                mTv.setText("松开手指,取消发送");
                mActionView.setText("松开 结束");
            }
        } else if (isCancel) {
            isCancel = false;
            mTv.setText("上滑手指,取消发送");
            mActionView.setText("松开 发送");
        }
    }

    /**
     * Builds a centred popup with a shaded background from the recorder layout and keeps its icon
     * and hint views for the level loop and the hint updates.
     */
    private void showStatusPopup() {
        View content = View.inflate(mAct, R.layout.layout_recorder_voice, null);
        mImg = (ImageView) content.findViewById(R.id.ico);
        mTv = (TextView) content.findViewById(R.id.tv);
        mIco = (ImageView) content.findViewById(R.id.ico);
        mPopupWindow = new EQTPopupWindow(mAct);
        mPopupWindow.setViewPosition(EQTPopupWindow.Position.CENTER_IN_PARENT);
        mPopupWindow.setContent(content);
        mPopupWindow.setShadeBackgroupShow(true);
        mPopupWindow.show();
    }

    private Runnable mVoiceUpdater = new Runnable() {

        @Override
        public void run() {
            if (mMediaRecorder == null || mIco == null)
                return;
            // 获取录音麦克风输入音量的最大值
            int vuSize = mMediaRecorder.getMaxAmplitude() / 600;

            // Converts to decibel-like units, and values of 1 or less become 0, so 10 gives 20 and
            // 54 gives 34.
            vuSize = vuSize > 1 ? (int) (20 * Math.log10(vuSize)) : 0;

            // Five units per image step: 20 gives index 4, and 34 gives 6, which the check below
            // sends to the last image.
            vuSize = vuSize / 5;

            if (vuSize >= voicesSize.length - 1) {
                mIco.setImageResource(voicesSize[voicesSize.length - 1]);
            } else {
                mIco.setImageResource(voicesSize[vuSize]);
            }
            // Reschedules itself every 200 ms while recording; stop() also removes any pending
            // run.
            if (isPlaying) {
                mIco.postDelayed(this, 200);
            }
        }
    };

    private void startMonitorVoiceSize() {
        if (mIco != null) {
            // Runs the first update right away on the UI thread through the icon's handler.
            mIco.post(mVoiceUpdater);
        }
    }

    public void stopMonitorVoiceSize() {
        if (mIco != null) {
            mIco.removeCallbacks(mVoiceUpdater);
        }
    }
}
