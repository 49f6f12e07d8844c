/*
 * Singleton for download bookkeeping. getTargetFileName reports whether a file already sits in a
 * target directory, and one HTTP client is created lazily and kept.
 */
package com.dalrirel.base.core;

import com.dalrirel.base.net.HTTP;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理器单例
 */
public class DownloadManager {

    public enum FileStatus {
        DOWNLOADED, DOWNLOADING, NOT_EXIST;
    }

    private Map<String, String> mMap = new HashMap<>();

    private static DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownloadManager() {
    }

    public boolean isChateceiveFileExit(String filePath) {
        return false;
    }

    /**
     * Checks only presence on disk: an existing file reports DOWNLOADED and anything else reports
     * NOT_EXIST. DOWNLOADING is never returned here.
     */
    public FileStatus getTargetFileName(String targetPath, String fileName) {
        File file = new File(targetPath, fileName);
        if (file.exists()) {
            return FileStatus.DOWNLOADED;
        }
        return FileStatus.NOT_EXIST;
    }

    public FileStatus getTargetFileUrlStatus(String url) {
        return null;
    }

    private static String transitionFileName(String url) {
        return "f";
    }

    private HTTP mHttp;

    /**
     * Creates the client on the first call and reuses it afterwards.
     */
    private HTTP getHttp() {
        if (mHttp == null) {
            mHttp = new HTTP(false);
        }
        return mHttp;
    }


    public static class Task {

    }
}
