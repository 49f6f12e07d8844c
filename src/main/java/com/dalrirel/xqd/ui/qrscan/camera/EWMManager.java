/*
 * Runs a camera preview for code scanning and decodes its frames off the UI thread. When the
 * SurfaceView's surface is created, the camera is opened and configured, and the scan box is
 * mapped into preview pixels. Then the preview starts and the autofocus loop begins. Each preview
 * frame is queued to a background HandlerThread, which rotates it 90 degrees and passes it with
 * the scan box to ZbarManager. A non-empty result goes to the UI-thread handler and on to the
 * listener. initCaptureView(View, View) must be called before the surface is created, and the
 * isDecode flag is checked at every stage.
 */
package com.dalrirel.xqd.ui.qrscan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zbar.lib.ZbarManager;

import java.io.IOException;

public final class EWMManager {
    /**
     * Makes initFromCameraParameters run only on the first camera open; later opens skip it and
     * only reapply the desired parameters.
     */
    private boolean initialized;

    private Camera camera;
    private Camera.Parameters parameter;

    private CameraConfigurationManager configManager;     //相机相关参数管理类

    /**
     * Checked in the preview callback, on the decode thread and in the UI handler, so stopDecode
     * also drops frames and results already on their way.
     */
    private boolean isDecode = true;

    private DecodeResultListener mListener;
    private View mCaptureView;                          //截取扫描区域的View
    private View mParent;
    /**
     * The four capture fields are set by the private initCaptureView in pixels of the rotated
     * frame, and they are read on the decode thread.
     */
    private int captureX;                               //扫描框X坐标
    private int captureY;                               //扫描框Y坐标
    private int captureWidth;                           //扫描框宽度
    private int captureHeight;                          //扫描框高度

    private HandlerThread mDecodeThread;                //二维码、条形码解析线程
    private DecodeHandler mDecodeHandler;
    private ContinuousAutoFocus mAutoFocus;

    public EWMManager(Context context) {
        this.configManager = new CameraConfigurationManager(context);
        this.mAutoFocus = new ContinuousAutoFocus(this);
        // The decode thread starts in the constructor and runs until onDestory quits it. Because
        // DecodeHandler is bound to its looper, handleMessage runs off the UI thread.
        this.mDecodeThread = new HandlerThread("EWM-decode");
        this.mDecodeThread.start();
        this.mDecodeHandler = new DecodeHandler(this.mDecodeThread.getLooper());
    }

    //初始化SurfaceView
    public void initWithSurfaceView(SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(mCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 初始化截取的矩形区域
     * <p/>
     * captureView为扫描矩形框
     * parent为SurfaceView的父控件  即帧布局
     */
    public void initCaptureView(View captureView, View parent) {
        this.mCaptureView = captureView;
        this.mParent = parent;
    }

    //需要在Activity或者Fragment的onDestory()方法中调用
    public void onDestory() {
        if (this.camera != null) {
            this.camera.release();
        }
        // Quitting the looper discards any frames still queued for decoding.
        this.mDecodeThread.quit();
        this.mCaptureView = null;
        this.mParent = null;
        this.camera = null;
    }

    public void setOnDecodeResultListener(DecodeResultListener listener) {
        this.mListener = listener;
    }

    //停止解析扫描内容
    public void stopDecode() {
        this.isDecode = false;
    }

    //开始解析扫描内容
    public void startDecode() {
        this.isDecode = true;
    }

    /**
     * Maps the scan box from parent-view coordinates to the rotated frame. The camera resolution
     * is landscape, so its y becomes the width and its x the height, which matches the rotation in
     * DecodeHandler. Example: resolution 1280x720, parent 1080 wide, box left 270 and width 540
     * give captureX = 270*720/1080 = 180 and captureWidth = 540*720/1080 = 360. The multiplication
     * comes before the integer division, which truncates.
     */
    private void initCaptureView() {
        Point point = getCameraResolution();
        int width = point.y;
        int height = point.x;

        int x1 = this.mParent.getWidth();
        int y1 = this.mParent.getHeight();
        int x2 = this.mCaptureView.getWidth();
        int y2 = this.mCaptureView.getHeight();
        int x3 = this.mCaptureView.getLeft();
        int y3 = this.mCaptureView.getTop();

        this.captureX = x3 * width / x1;
        this.captureY = y3 * height / y1;
        this.captureWidth = x2 * width / x1;
        this.captureHeight = y2 * height / y1;
    }

    /**
     * Only opens the default camera when none is held, so a repeated surfaceCreated does not open
     * it a second time.
     */
    private void openDriver(SurfaceHolder surfaceHolder) throws IOException {
        if (this.camera == null) {
            this.camera = Camera.open();
            this.camera.setPreviewDisplay(surfaceHolder);
            if (!this.initialized) {
                this.initialized = true;
                this.configManager.initFromCameraParameters(this.camera);
            }
            this.configManager.setDesiredCameraParameters(this.camera);
            FlashlightManager.enableFlashlight();
        }
    }

    /**
     * Any exception from release is swallowed, so camera is always reset to null and a later
     * openDriver can open it again.
     */
    private void closeDriver() {
        if (this.camera != null) {
            FlashlightManager.disableFlashlight();
            try {
                this.camera.release();
            } catch (Exception e) {
            }
            this.camera = null;
        }
    }

    public Point getCameraResolution() {
        return configManager.getCameraResolution();
    }

    public void startPreview() {
        if (this.camera != null) {
            this.camera.startPreview();
            // From here on, every preview frame goes to mPreviewCallback.
            this.camera.setPreviewCallback(mPreviewCallback);
        }
    }

    public void stopPreview() {
        if (this.camera != null) {
            this.camera.stopPreview();
        }
    }

    public void requestAutoFocus() {
        this.mAutoFocus.startAutoFocus();
    }

    public void autoFocus(Camera.AutoFocusCallback focusCallback) {
        if (this.camera != null) {
            this.camera.autoFocus(focusCallback);
        }
    }

    public void openLight() {
        if (this.camera != null) {
            // The parameters are read fresh from the camera, so other settings stay as they are
            // and only the flash mode changes.
            parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameter);
        }
    }

    public void offLight() {
        if (this.camera != null) {
            parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameter);
        }
    }

    /**
     * Returns the UI-thread handler, on which ContinuousAutoFocus posts its delayed focus runs.
     */
    public Handler getHandler() {
        return mHandler;
    }

    //解析二维码、条形码的子线程
    private class DecodeHandler extends Handler {
        public DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The resolution is read on every frame, and the flag is read again here so frames
            // queued before stopDecode are skipped.
            if (isDecode) {
                Point p = getCameraResolution();
                int width = p.x;
                int height = p.y;
                byte data[] = (byte[]) msg.obj;
                // Only the first width*height bytes are rotated; the rest of rotatedData stays
                // zero.
                byte rotatedData[] = new byte[data.length];
                // 将预览数据顺时针旋转90度
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++)
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
                // After the rotation the dimensions swap, so ZbarManager is told the rotated
                // frame's width and height, matching the capture fields.
                int tmp = width; // 一定要调换位置，不是累积叠加，而是两个参数值互换
                width = height;
                height = tmp;
                String result = new ZbarManager().decode(rotatedData, width, height,
                        true, captureX, captureY, captureWidth, captureHeight);
                // Null or blank results are dropped. 222 is the what code that mHandler matches.
                if (result != null && !"".equals(result.trim())) {
                    Message.obtain(mHandler, 222, result).sendToTarget();
                }
            }
        }
    }

    //UI线程中的Handle
    public Handler mHandler = new Handler() {
        // This handler is built with the no-argument constructor, so it is bound to the looper of
        // the thread that creates EWMManager. isDecode is checked again here, so a result that
        // finished decoding after stopDecode is not delivered.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 222:
                    if (isDecode) {
                        String result = (String) msg.obj;
                        if (mListener != null) {
                            mListener.onResult(result);
                        }
                    }
                    break;
            }
        }
    };


    //定义一个Callback接口，供Activity处理二维码、条形码的解析结果
    public interface DecodeResultListener {
        void onResult(String str);
    }

    //SurfaceHolder.Callback对象
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        //在surface首次被创建后立即调用
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                // openDriver must come first, because startPreview and autoFocus do nothing while
                // camera is null. initCaptureView reads the resolution from the configuration
                // manager that openDriver sets up.
                openDriver(surfaceHolder);
                initCaptureView();
                startPreview();
                requestAutoFocus();                     //调用一次以启动自动聚焦功能
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //surface尺寸被改变时调用，如屏幕旋转
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        //surface自身被销毁时调用
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The focus loop and the preview callback are detached before the preview stops and
            // the camera is released, so no focus run or frame reaches a released camera.
            mAutoFocus.stopAutoFocus();
            camera.setPreviewCallback(null);
            stopPreview();
            closeDriver();
        }
    };

    //PreviewCallback对象
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        //data为预览图像数据
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data != null && data.length > 0 && isDecode) {
                // The frame array is passed by reference; frames are decoded one at a time in
                // queue order on the decode thread.
                Message.obtain(mDecodeHandler, 0, data).sendToTarget();
            }
        }
    };
}
