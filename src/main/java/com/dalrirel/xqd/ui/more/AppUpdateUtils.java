/*
 * Checks the server for a newer app version and drives the update from prompt to download.
 * checkUpdate posts the app and service versions, caches the reply in mInfo and hands it to an
 * optional intercept. If the intercept does not take over, an update reply leads to a confirm
 * dialog. The dialog either opens an already downloaded, signature-checked package or queues a
 * system download, recording its id and version in the sp_update preferences. Those preferences
 * let a later check skip the dialog while that same version is still downloading.
 */
package com.dalrirel.xqd.ui.more;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.User;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.Sp;
import com.dalrirel.xqd.utils.Utils;
import com.dalrirel.xqd.utils.dialog.DialogUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

import okhttp3.Headers;

public class AppUpdateUtils {
    public static final String SP_UPDATE = "sp_update";
    public static final String KEY_LAST_DOWNLOAD = "last_download_id";
    /**
     * Called on a request failure, when there is no update, or when the version is already
     * downloading. It is also given to the dialog as its own dismiss listener; onDismiss passes it
     * a null dialog.
     */
    private DialogInterface.OnDismissListener mDismiss;
    private UpdateIntercept mIntercept;
    private UpdateInfo mInfo;
    private Context mCtx;

    public AppUpdateUtils(Context ctx) {
        mCtx = ctx;
    }

    public AppUpdateUtils dissmissListener(DialogInterface.OnDismissListener l) {
        mDismiss = l;
        return this;
    }

    public AppUpdateUtils updateIntercept(UpdateIntercept intercept) {
        mIntercept = intercept;
        return this;
    }


    /**
     * Only the first call per instance goes to the server; later calls reuse mInfo.
     */
    public void checkUpdate() {
        if (mInfo == null) {
            SimpleRequest request = new SimpleRequest(URL.UPDATE, mCallback, false);
            request.setRequestMode("POST");
            request.addPostKeyValue("appVersion", Utils.getVersionName());
            request.addPostKeyValue("serviceVersion", User.getInstance().serviceVersion);
            request.addPostKeyValue("platform", "Android");
            new HTTP(false).execute(request);
        } else {
            checkUpdate(mInfo);
        }
    }

    private void onDismiss() {
        if (mDismiss != null) {
            mDismiss.onDismiss(null);
        }
    }

    private ObjectCallback<UpdateInfo> mCallback = new ObjectCallback<UpdateInfo>(UpdateInfo.class) {
        @Override
        public void onSuccess(Headers headers, UpdateInfo result, boolean isCache, Object... extra) {
            mInfo = result;
            checkUpdate(result);
        }

        @Override
        public void onFailure(Exception e) {
            onDismiss();
        }
    };

    private void checkUpdate(UpdateInfo info) {
        // An intercept returning true takes over completely: no dialog, toast or dismiss call
        // follows.
        if (mIntercept == null || !mIntercept.onIntercept(info)) {
            if (info.hasUpdate()) {
                if (!isUpdateDownloading(info)) {
                    // Code 3 forces the update and code 1 offers it; hasUpdate accepts only these
                    // two.
                    showUpdateConfirmDialog(info.code == 3);
                } else {
                    onDismiss();
                }
            } else {
                onDismiss();
                Toast.makeText(mCtx, "暂无更新", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private File mLoadFile;

    /**
     * Returns true only when the recorded last download is for this same version and is still
     * running. With no recorded download the id is -1, so the version is read under the key "-1".
     * When the version matches but the download has finished, a verified completed file is kept in
     * mLoadFile, so the dialog opens it instead of downloading again.
     */
    private boolean isUpdateDownloading(UpdateInfo info) {
        Sp sp = new Sp(mCtx, SP_UPDATE);
        long taskId = sp.getLong(KEY_LAST_DOWNLOAD, -1);
        String version = sp.getString(String.valueOf(taskId), null);

        if (info.newFileVersion != null && info.newFileVersion.equals(version)) {
            File file = getDownloadFileById(taskId, true, DownloadManager.STATUS_RUNNING);
            if (file != null) {
                return true;
            }

            file = getDownloadCompleteFileById(taskId);
            if (file != null) {
                mLoadFile = file;
            }
        }
        return false;
    }

    private void showUpdateConfirmDialog(boolean mustUpdate) {
        DialogUtils.showAppUpdateDialog(mCtx, mustUpdate, new DialogUtils.DialogResult() {
            @Override
            public void onDialogResult(Object result) {
                if (mLoadFile != null && mLoadFile.exists()) {
                    Utils.openFile(mCtx, mLoadFile);
                } else {
                    donloadNewVersion(mInfo);
                }

                // The process ends right after the package is opened or the download is queued, on
                // every confirm.
                Process.killProcess(Process.myPid());
            }
        }, mDismiss);
    }

    private void donloadNewVersion(UpdateInfo info) {
        DownloadManager dm = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.downloadurl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载中和下载完成后都在通知栏显示
        request.setMimeType("application/vnd.android.package-archive"); //设置文件类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);// 设置允许使用的网络类型，这里只允许wifi
        request.setTitle("mobilexqd_android.apk");//设置通知栏标题
        request.setDescription("Example Co.");
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "mobilexqd_android.apk");
        long id = dm.enqueue(request);

        // The id-to-version entry lets isUpdateDownloading match this download against a later
        // reply's newFileVersion.
        Sp sp = new Sp(mCtx, SP_UPDATE);
        sp.putLong(KEY_LAST_DOWNLOAD, id);
        sp.putString(String.valueOf(id), info.newFileVersion);
    }

    /**
     * A file is returned only for a successful download that still exists and whose package name
     * and signatures match the installed app.
     */
    public File getDownloadCompleteFileById(long id) {
        File file = getDownloadFileById(id, true, DownloadManager.STATUS_SUCCESSFUL);
        if (file != null && !isSignedAsThisApp(file)) {
            return null;
        }
        return file;
    }

    /**
     * An archive that cannot be parsed, carries no signatures or names another package fails at
     * once. Otherwise the two signature arrays must be equal element by element, in the same
     * order.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = mCtx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mCtx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mCtx.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks up one download id, optionally limited to one status, and returns its local file. It
     * returns null when no row matches, the path is null or the file is gone. The cursor is closed
     * in each of these cases.
     */
    public File getDownloadFileById(long id, boolean hasStatusFilter, int satus) {
        File file = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        if (hasStatusFilter) {
            query.setFilterByStatus(satus);
        }
        DownloadManager dm = (DownloadManager) mCtx.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(query);
        if (cursor.moveToFirst()) {
            String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
            if (filePath != null) {
                file = new File(filePath);
                if (!file.exists()) {
                    file = null;
                }
            }
        }
        cursor.close();
        return file;
    }

    public static class UpdateInfo implements Serializable {
        public int code;
        public String msg;
        public String downloadurl;
        public String newFileVersion;

        public boolean hasUpdate() {
            return code == 1 || code == 3;
        }
    }

    public interface UpdateIntercept {
        boolean onIntercept(UpdateInfo info);
    }
}
