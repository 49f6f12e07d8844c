package com.dalrirel.xqd.ui.qrscan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 相机参数：按屏幕选预览尺寸（竖屏显示，预览帧是横的，所以拿屏幕的高宽去比），设置预览尺寸、对焦模式和 90 度显示方向。
 */
final class CameraConfigurationManager {
    private final Context mContext;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.mContext = context;
    }

    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // 预览帧是横向的，屏幕宽高互换后再比较
        Point screen = new Point(Math.max(dm.widthPixels, dm.heightPixels), Math.min(dm.widthPixels, dm.heightPixels));
        cameraResolution = findBestPreviewSize(parameters, screen);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * 宽高比最接近屏幕的尺寸里取像素最多且不超过屏幕的；都超过时取比例最接近的。
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size size = parameters.getPreviewSize();
            return new Point(size.width, size.height);
        }
        float screenRatio = (float) screen.x / screen.y;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - screenRatio);
            boolean fits = size.width <= screen.x && size.height <= screen.y;
            boolean bestFits = best != null && best.width <= screen.x && best.height <= screen.y;
            if (best == null || (fits && !bestFits)
                    || (fits == bestFits && (diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)))) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Point(best.width, best.height);
    }
}
