/*
 * Static helpers with no shared state. They cover number, size and string formatting, partly
 * delegated to XmppUtils and DateUtils. They also handle the session: reloading people and groups
 * after a login, and logging out through XmppHelper with or without clearing the AccoutManager and
 * User data. The rest open and classify files, change several views at once, clear the image and
 * HTTP caches, and turn person lists into id lists and joined strings.
 */
package com.dalrirel.xqd.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dalrirel.base.bean.Person;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.AccoutManager;
import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.core.PersonManager;
import com.dalrirel.base.core.User;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.im.IXmpp;
import com.dalrirel.im.client.XmppHelper;
import com.dalrirel.im.utils.XmppUtils;
import com.dalrirel.xqd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String TAG = "Utils";

    public static int toInteger(String txt) {
        return XmppUtils.toInteger(txt);
    }

    public static String sformat(String format, Object... args) {
        // Locale.CHINESE fixes the number and date formatting whatever the device locale is.
        return String.format(Locale.CHINESE, format, args);
    }

    public static boolean isNullOrEmpty(String str) {
        return XmppUtils.isNullorEmpty(str);
    }

    /**
     * "12@exampleco/Mobile" gives 12; null or a non-numeric node gives 0.
     */
    public static int JidToId(String jid) {
        return jid == null ? 0 : toInteger(XmppUtils.getJidName(jid));
    }

    public static String numberPolishing(int number) {
        return DateUtils.processTimeBits(number);
    }

    public static String numberPolishing(String number) {
        return DateUtils.processTimeBits(toInteger(number));
    }

    public static boolean isValidLength(int index, int[] array) {
        // True only for 0 <= index < length on a non-null array; index 3 on a length-3 array gives
        // false.
        return array != null && index >= 0 && index < array.length;
    }

    public static boolean isValidLength(int index, Object[] array) {
        return array != null && index >= 0 && index < array.length;
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.5KB" (1536/1024f = 1.5), and 1048576 gives "1.0MB". The
     * decimal separator follows the default locale, because DecimalFormat is built without one.
     */
    public static String translateFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024f) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024f / 1024f) + "MB";
        }
        return df.format(size / 1024f / 1024f / 1024f) + "GB";
    }

    /**
     * 登入成功后：重新加载人员和群组（与 APP 启动时已登入的情况相同）。xmpp 的登入由调用者完成。
     */
    public static void onLogin() {
        Application app = BaseApplication.getInstance();
        PersonManager.getInstance().initAfterLogin(app);
        GroupManager.getInstance().initAfterLogin(app);
    }

    /**
     * 退出 xmpp，但保留当前账号信息（切换账号时使用）
     */
    public static void logoutNotClearInfo() {
        // A throwaway object serves as the binding key: bindObject returns the IXmpp for it, and
        // unbindObject with the same object releases it, so the binding lasts only for the logout
        // call.
        Object binder = new Object();
        IXmpp xmpp = XmppHelper.getInstance().bindObject(binder);
        xmpp.logout();
        XmppHelper.getInstance().unbindObject(binder);
    }

    /**
     * 退出登入并清除账号信息：用户、cookies、密码，以及账号管理中保存的当前账号
     */
    public static void logout() {
        // The xmpp logout comes first; the saved account config and the user data, which
        // logoutNotClearInfo keeps, are cleared after it.
        logoutNotClearInfo();
        AccoutManager.getInstance().deleteCurrentLoginAccoutConfig(BaseApplication.getInstance());
        User.getInstance().logout();
    }

    public static void openFile(Context ctx, File file) {
        String suffix = file.getName().substring(file.getName().lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets ctx be an application context instead of an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideSoftKeyboard(Activity act) {
        KeyboardUtils.hideSoftInput(act);
    }

    public static void showKeyboard(Context ctx, View view) {
        KeyboardUtils.showSoftInput(ctx, view);
    }

    /**
     * Ids whose person is not loaded yet are skipped.
     */
    public static List<Person> getPersonListByIds(List<Integer> ids) {
        List<Person> list = new ArrayList<>();
        if (ids != null) {
            for (Integer id : ids) {
                Person p = PersonManager.getInstance().getTargetIdPerson(id);
                if (p != null) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public static String buildUserIdString(List<Person> list) {
        // Persons with ids 3 and 5 give "3,5"; an empty list gives "".
        return buildIntArrUseSymbo(getUserIdsArray(list), ",");
    }

    public static ArrayList<Integer> getUserIdsArray(List<Person> list) {
        ArrayList<Integer> ids = new ArrayList<>();
        // The list must be non-null here, unlike in getPersonListByIds.
        for (Person p : list) {
            ids.add(p.id);
        }
        return ids;
    }

    public static boolean writeBitmapToFile(Bitmap bmp, File file) {
        // try-with-resources closes the stream on both paths; on failure the partly written file
        // is deleted.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            return true;
        } catch (Exception e) {
            ELog.printException(e);
            file.delete();
            return false;
        }
    }

    public static String getVersionName() {
        Application app = BaseApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ELog.printException(e);
            // An empty string signals failure to read the package info.
            return "";
        }
    }

    public static int getIconBySuffix(String suffix) {
        // The suffix must be non-null. Lowercasing lets "PDF" match, and any unlisted suffix gets
        // ico_unknow.
        switch (suffix.toLowerCase(Locale.ENGLISH)) {
            case "doc":
            case "docx":
            case "wps":
                return R.mipmap.ico_file_doc;
            case "xls":
            case "xlsx":
            case "et":
                return R.mipmap.ico_file_xls;
            case "ppt":
            case "pptx":
            case "dps":
                return R.mipmap.ico_file_ppt;
            case "pdf":
                return R.mipmap.ico_file_pdf;
            case "txt":
            case "log":
                return R.mipmap.ico_file_txt;
            case "zip":
            case "rar":
            case "7z":
                return R.mipmap.ico_file_zip;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return R.mipmap.ico_file_img;
            case "mp3":
            case "amr":
            case "wav":
            case "mp4":
            case "3gp":
            case "avi":
                return R.mipmap.ico_file_media;
            default:
                return R.mipmap.ico_unknow;
        }
    }

    public static ArrayList<Integer> toArrayList(int[] array) {
        // The array must be non-null; capacity is preset to its length.
        ArrayList<Integer> list = new ArrayList<>(array.length);
        for (int i : array) {
            list.add(i);
        }
        return list;
    }

    public static void setViewVisibility(View parent, int visibility, int... ids) {
        for (int id : ids) {
            View view = parent.findViewById(id);
            // Ids with no matching view under parent are skipped without error.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setViewEnable(View parent, boolean enable, int... ids) {
        for (int id : ids) {
            View view = parent.findViewById(id);
            if (view != null) {
                view.setEnabled(enable);
            }
        }
    }

    /**
     * 清除图片缓存和网络请求缓存
     */
    public static void clearCache(Context ctx) {
        IMG.getMemoryCache().clear();
        IMG.getDiskCache().clear();
        // Removes the httpCache directory under Config.APP_FILE_DIR together with everything in
        // it.
        deleteFile(new File(Config.APP_FILE_DIR, "httpCache"));
        Toast.makeText(ctx, "缓存已清除", Toast.LENGTH_SHORT).show();
    }

    private static void deleteFile(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are deleted first because a directory can be deleted only when empty.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f);
            }
        }
        file.delete();
    }

    /**
     * 用顿号连接，如 "张三、李四"
     */
    public static String buildStringWithDH(List<String> list) {
        return buildStringUseSymbol(list, "、");
    }

    public static String buildStringUseSymbol(List<?> list, String symbol) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            // The separator goes before every element except the first: ["a","b","c"] with ","
            // gives "a,b,c". A null or empty list gives "", and null elements append "null".
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(symbol);
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    public static String buildIntArrUseSymbo(List<Integer> list, String symbol) {
        // Each Integer is appended as decimal text, for example [1, 2] with "," gives "1,2".
        return buildStringUseSymbol(list, symbol);
    }
}
