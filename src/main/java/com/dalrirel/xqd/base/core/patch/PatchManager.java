/*
 * Keeps at most one downloaded patch file, tracked in its own preferences file by the app version
 * and address it was fetched for. checkForPatch asks the server about the running version, and
 * mPatchInfoCallback downloads only when the reply offers a patch and the stored address differs
 * or the file is gone. The download callback then records version and address. init compares the
 * stored version with the running one and deletes a stale file.
 */
package com.dalrirel.xqd.base.core.patch;

import android.content.Context;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.FileDownloadCallback;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.Sp;
import com.dalrirel.xqd.utils.Utils;

import java.io.File;
import java.io.Serializable;

import okhttp3.Headers;

/**
 * 补丁包：checkForPatch 向补丁服务器查询当前版本的补丁，有则下载为 Config.HACK_PATCH，
 * 下次启动时 init 检查它。补丁只属于下载它的那个版本，版本变了就删除。
 * Putting the patch's classes in front of the app's own is the Android class loader's part, which
 * this host doesn't have; here the patch is only fetched and kept.
 */
public class PatchManager {
    private static final String TAG = "PatchManager";
    private static final String SP_PATCH = "sp_patch";
    private static final String KEY_PATCH_VERSION = "patch_app_version";
    private static final String KEY_PATCH_URL = "patch_url";

    /**
     * Created eagerly; the class keeps no state of its own, so everything lives in the patch file
     * and the preferences.
     */
    private static PatchManager instance = new PatchManager();

    public static PatchManager getInstance() {
        return instance;
    }

    private Context ctx() {
        return BaseApplication.getInstance();
    }

    /**
     * The download, the existence checks and the delete all use this one path in the app's
     * internal files directory.
     */
    private File getPatchFile() {
        return new File(ctx().getFilesDir(), Config.HACK_PATCH);
    }

    /**
     * A patch downloaded for another version of the app is deleted.
     */
    public void init() {
        // Without a file there is nothing to check, and the stored keys are left as they are.
        File patch = getPatchFile();
        if (!patch.exists()) {
            return;
        }
        Sp sp = new Sp(ctx(), SP_PATCH);
        // A stored version that was never written reads as null and does not match, so that file
        // is deleted too.
        if (!Utils.getVersionName().equals(sp.getString(KEY_PATCH_VERSION, null))) {
            patch.delete();
            // Clearing the address means the next check downloads again, even when the server
            // offers the same address.
            sp.putString(KEY_PATCH_URL, null);
        } else {
            ELog.d(TAG, "patch " + patch.getAbsolutePath());
        }
    }

    public void checkForPatch() {
        SimpleRequest request = new SimpleRequest(URL.getPatchPackageUrl(Utils.getVersionName()), mPatchInfoCallback, false);
        request.setUserCookies(false);
        new HTTP(false).execute(request);
    }

    private ObjectCallback<PatchInfo> mPatchInfoCallback = new ObjectCallback<PatchInfo>(PatchInfo.class) {
        @Override
        public void onSuccess(Headers headers, PatchInfo result, boolean isCache, Object... extra) {
            final Sp sp = new Sp(ctx(), SP_PATCH);
            // Skips when the reply offers nothing, or when the same address is already on disk. If
            // the file was deleted but the address is still stored, the download runs again.
            if (result == null || !result.canDownload()
                    || (getPatchFile().exists() && result.downloadurl.equals(sp.getString(KEY_PATCH_URL, null)))) {
                return;
            }
            // Captured when the request is made, so what is recorded later belongs to this
            // download.
            final String version = Utils.getVersionName();
            final String url = result.downloadurl;
            SimpleRequest request = new SimpleRequest(url, new FileDownloadCallback(getPatchFile()) {
                @Override
                public void onSuccess(Headers headers, File file, boolean isCache, Object... extra) {
                    // Written only once the file has arrived; a failed download leaves the earlier
                    // keys unchanged.
                    sp.putString(KEY_PATCH_VERSION, version);
                    sp.putString(KEY_PATCH_URL, url);
                    ELog.d(TAG, "patch downloaded " + url);
                }

                @Override
                public void onFailure(Exception e) {
                    ELog.printException(e);
                }
            }, false);
            request.setUserCookies(false);
            new HTTP(false).execute(request);
        }

        @Override
        public void onFailure(Exception e) {
            ELog.printException(e);
        }
    };

    public static class PatchInfo implements Serializable {
        public boolean success;
        public boolean hasPatch;
        public String downloadurl;

        public boolean canDownload() {
            // An address of only spaces counts as no patch: "  " trims to empty and gives false.
            return success && hasPatch && downloadurl != null && !"".equals(downloadurl.trim());
        }
    }
}
