/*
 * Wires EWMManager to the preview surface, the crop frame and a result listener, then waits for a
 * decoded string. Decoding stops as soon as a string arrives. A string that cannot be parsed shows
 * a toast, and decoding resumes 1500 ms later through mHandler, so scanning continues until a good
 * code is read or the user leaves. The right-hand title text switches the torch and shows its next
 * action. onDestroy drops any pending restart before the manager is released.
 */
package com.dalrirel.xqd.ui.qrscan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;
import com.dalrirel.xqd.ui.qrscan.camera.EWMManager;

/**
 * 扫描服务器配置二维码，解析成 Config.SimpleConfig 后以 "config" 返回给调用者。
 */
public class CaptureActivity extends BaseActivity {
    private EWMManager mManager;
    private TextView mLightTxt;
    /**
     * Starts false, which matches the "开灯" label given to the title text in onCreate.
     */
    private boolean isLightOn;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capture);
        setTitle("扫一扫");
        setSupportBack(true);
        mLightTxt = setSupportRightTxt(true, "开灯", 0xFFFFFFFF, mClick);

        mManager = new EWMManager(mAct);
        mManager.initWithSurfaceView((SurfaceView) findViewById(R.id.capture_preview));
        mManager.initCaptureView(findViewById(R.id.capture_crop_view), findViewById(R.id.capture_containter));
        mManager.setOnDecodeResultListener(mDecodeListener);
    }

    private EWMManager.DecodeResultListener mDecodeListener = new EWMManager.DecodeResultListener() {
        @Override
        public void onResult(String str) {
            // Stopping first means no further results arrive while this one is parsed or while the
            // activity finishes.
            mManager.stopDecode();
            Config.SimpleConfig sc;
            try {
                sc = Config.loadConfigFromString(str);
            } catch (Exception e) {
                Toast.makeText(mAct, "无效的二维码", Toast.LENGTH_SHORT).show();
                // Decoding stays stopped for 1500 ms, then mRestart calls startDecode again.
                mHandler.postDelayed(mRestart, 1500);
                return;
            }
            Intent intent = new Intent();
            // Callers read the parsed SimpleConfig from the result under the key "config".
            intent.putExtra("config", sc);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    private Runnable mRestart = new Runnable() {
        @Override
        public void run() {
            mManager.startDecode();
        }
    };

    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLightOn = !isLightOn;
            if (isLightOn) {
                mManager.openLight();
            } else {
                mManager.offLight();
            }
            mLightTxt.setText(isLightOn ? "关灯" : "开灯");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending restart is removed before onDestory, so a restart posted after a failed scan
        // cannot call startDecode on a released manager.
        mHandler.removeCallbacks(mRestart);
        mManager.onDestory();
    }
}
