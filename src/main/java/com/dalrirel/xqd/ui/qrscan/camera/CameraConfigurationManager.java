/*
 * Picks one preview size from the camera's supported list and applies it, with auto focus when the
 * camera offers it and a 90-degree display rotation. initFromCameraParameters must run before
 * setDesiredCameraParameters or getCameraResolution, because cameraResolution stays null until it
 * does.
 */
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
    /**
     * Null until initFromCameraParameters runs; setDesiredCameraParameters dereferences it.
     */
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
        // If the camera does not list auto focus, its current focus mode is left unchanged.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        // The preview size and the focus mode are committed together in this single setParameters
        // call.
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * 不超过屏幕的尺寸里取宽高比最接近屏幕的，比例相近时取像素多的；都超过屏幕时用当前预览尺寸。
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        float screenRatio = (float) screen.x / screen.y;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // A size larger than the screen on either axis is skipped; with a 1920x1080
                // screen, 2560x1440 never qualifies.
                if (size.width > screen.x || size.height > screen.y) {
                    continue;
                }
                float diff = Math.abs((float) size.width / size.height - screenRatio);
                // Ratios within 0.01 count as equal, and then the larger area wins. Screen
                // 1920x1080 gives 1.778: 1280x720 (diff 0) is taken, then 1920x1080 (diff 0, more
                // pixels) replaces it, and 1440x1080 (diff 0.444) is ignored.
                if (best == null || diff < bestDiff - 0.01f
                        || diff <= bestDiff + 0.01f && size.width * size.height > best.width * best.height) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        if (best == null) {
            // Reached when the list is null or every size exceeds the screen.
            best = parameters.getPreviewSize();
        }
        return new Point(best.width, best.height);
    }
}
