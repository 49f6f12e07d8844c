/*
 * Both hooks are empty, and the private constructor keeps the class from being instantiated.
 */
package com.dalrirel.xqd.ui.qrscan.camera;

/**
 * 相机驱动打开/关闭时的闪光灯钩子。手电筒由 EWMManager.openLight/offLight 通过相机参数切换，
 * 相机释放时随之熄灭，所以这里没有别的设备要开关。
 */
final class FlashlightManager {

    private FlashlightManager() {
    }

    static void enableFlashlight() {
    }

    static void disableFlashlight() {
    }
}
