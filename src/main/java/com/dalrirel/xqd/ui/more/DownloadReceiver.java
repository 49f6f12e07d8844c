/*
 * Opens the package of a finished system download once it passes the same status, existence and
 * signature checks that the update flow uses.
 */
package com.dalrirel.xqd.ui.more;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrirel.xqd.utils.Utils;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String Action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(Action)) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            //根据任务id查询下载文件
            AppUpdateUtils utils = new AppUpdateUtils(context);
            // Every completed download is checked, not only update downloads; files that fail the
            // checks are ignored.
            File file = utils.getDownloadCompleteFileById(id);
            if (file != null) {
                //打开文件
                Utils.openFile(context, file);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(Action)) {

        }

    }
}
