/*
 * Keeps the target file and the crop choice as instance state between starting an external
 * activity and handling its result, so the instance that started a request must also receive its
 * result. A capture writes to a file named in advance. A picked photo is copied into the cache
 * directory unless its URI is already a file path. Either may then go through the crop activity,
 * whose output file replaces mFile. New files are timestamped jpg files under
 * Config.SDCARD_CACHE_DIR.
 */
package com.dalrirel.xqd.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.FileUtils;

import java.io.File;
import java.io.InputStream;

/**
 * 拍照或从相册选择图片，可选裁剪。调用者把 onActivityResult 交给 handleRequestCode，
 * 返回 true 时 getFile 就是最终的图片。
 */
public class PictureUtils {
    private static final int CODE_TAKE_PICTURE = 2001;
    private static final int CODE_SELECT_PHOTO = 2002;
    private static final int CODE_CROP = 2003;

    /**
     * Holds the capture target, the copied pick or the crop output, depending on the last step; it
     * is null after clear or after a failed copy.
     */
    private File mFile;
    private boolean mCrop;

    public void clear() {
        mFile = null;
        mCrop = false;
    }

    /**
     * 选择或拍照后先裁剪成正方形
     */
    public void withCrop(Activity act) {
        // The act argument is not used. The flag stays set until clear.
        mCrop = true;
    }

    public void takePicture(Activity act) {
        mFile = newImageFile("IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the image into mFile, so handleRequestCode reads nothing from the
        // returned Intent for this request.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
        act.startActivityForResult(intent, CODE_TAKE_PICTURE);
    }

    public void seletePhoto(Activity act) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        act.startActivityForResult(intent, CODE_SELECT_PHOTO);
    }

    public File getFile() {
        return mFile;
    }

    public boolean handleRequestCode(Activity act, int requestCode, Intent data) {
        switch (requestCode) {
            case CODE_TAKE_PICTURE:
                return cropIfNeed(act);
            case CODE_SELECT_PHOTO:
                if (data == null || data.getData() == null) {
                    return false;
                }
                mFile = toFile(act, data.getData());
                // A failed copy leaves mFile null, and the short-circuit then skips the crop.
                return mFile != null && cropIfNeed(act);
            case CODE_CROP:
                // mFile already points at the crop output, which cropIfNeed assigned before
                // returning.
                return true;
        }
        // False for any request code this class did not issue, so a caller can pass every result
        // through.
        return false;
    }

    /**
     * Returns true when no crop is wanted; otherwise starts the crop and returns false until it
     * comes back. Without a crop app the picture is used as it is.
     */
    private boolean cropIfNeed(Activity act) {
        if (!mCrop) {
            return true;
        }
        File out = newImageFile("CROP_");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(mFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        try {
            act.startActivityForResult(intent, CODE_CROP);
        } catch (ActivityNotFoundException e) {
            ELog.printException(e);
            return true;
        }
        // Assigned only after the launch succeeds, so on the fallback path mFile still names the
        // uncropped picture.
        mFile = out;
        return false;
    }

    private File toFile(Activity act, Uri uri) {
        // A file URI is used in place, without copying.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try {
            InputStream is = act.getContentResolver().openInputStream(uri);
            File file = newImageFile("IMG_");
            boolean ok = FileUtils.fileCopy(is, file);
            is.close();
            return ok ? file : null;
        } catch (Exception e) {
            ELog.printException(e);
            return null;
        }
    }

    private File newImageFile(String prefix) {
        Config.SDCARD_CACHE_DIR.mkdirs();
        // For example "IMG_" + current millis + ".jpg"; mkdirs does nothing when the directory
        // already exists.
        return new File(Config.SDCARD_CACHE_DIR, prefix + System.currentTimeMillis() + ".jpg");
    }
}
