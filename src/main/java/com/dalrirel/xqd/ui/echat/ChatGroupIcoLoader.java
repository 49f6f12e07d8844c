/*
 * Builds and caches a group avatar from up to four member pictures arranged in a two-by-two grid.
 * loadGroupIco shows a previously saved composite file if it exists; otherwise it shows a default
 * image and, on a new thread, composes the avatar with generateGroupPicture using only pictures
 * already in the image loader's memory or disk cache. Member pictures missing from both caches are
 * then fetched synchronously into the disk cache and the avatar is composed again. The final file
 * path is stored on the group and saved through GroupManager, and each result is shown only if the
 * ImageView is still tagged with that group.
 */
package com.dalrirel.xqd.ui.echat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.dalrirel.base.bean.ChatGroup;
import com.dalrirel.base.config.Config;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.core.GroupManager;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.im.manager.UiDeliverManager;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载群组头像
 */

public class ChatGroupIcoLoader {

    public static void loadGroupIco(final ImageView ico, final ChatGroup group) {
        // The tag marks which group this view currently shows; the background thread compares
        // against it before drawing, so a recycled view is not overwritten with another group's
        // avatar.
        ico.setTag(group);
        if (group.mImageUrl != null) {
            File file = new File(group.mImageUrl);
            if (file.exists()) {
                IMG.displayLocalImage(file.getAbsolutePath(), ico);
                return;
            }
        }

        // Placeholder while composing; the saved-file shortcut above returns before reaching this.
        ico.setImageResource(R.mipmap.ico_default_img);
        new Thread() {
            @Override
            public void run() {
                // Index 0 is the composed bitmap, index 1 the list of picture URLs that fell back
                // to the default image, or null if none did.
                Object[] result = generateGroupPicture(ico.getContext(), group.urls);
                Bitmap bmp = (Bitmap) result[0];
                final Bitmap firstPassBitmap = bmp;
                List<String> unload = (List<String>) result[1];
                // The name depends on the member URL list's hash, so the same members map to the
                // same file and the second pass below overwrites the first.
                File file = new File(Config.APP_FILE_DIR, "/groupico/ico_" + group.urls.hashCode());
                file.getParentFile().mkdirs();
                Utils.writeBitmapToFile(bmp, file);
                // Checked on the worker thread at post time; ImageView.post runs the assignment on
                // the main thread.
                if (ico.getTag() == group) {
                    ico.post(new Runnable() {
                        @Override
                        public void run() {
                            ico.setImageBitmap(firstPassBitmap);
                        }
                    });
                }
                // Second pass only when some pictures were missing: fetch them, then rebuild so
                // they replace the default tiles.
                if (unload != null && !unload.isEmpty()) {
                    DiskCache dc = IMG.getDiskCache();
                    for (String url : unload) {
                        try {
                            // Each URL is loaded and saved separately, so one failure is logged
                            // and the rest are still tried; any still missing again get the
                            // default tile in the rebuild.
                            bmp = ImageLoader.getInstance().loadImageSync(url);
                            dc.save(url, bmp);
                        } catch (Exception e) {
                            ELog.printException(e);
                        }
                    }
                    final Bitmap completedBitmap = (Bitmap) generateGroupPicture(ico.getContext(), group.urls)[0];
                    file = new File(Config.APP_FILE_DIR, "/groupico/ico_" + group.urls.hashCode());
                    file.getParentFile().mkdirs();
                    Utils.writeBitmapToFile(completedBitmap, file);
                    // The path is recorded only after the final file is written, so the next
                    // loadGroupIco call takes the saved-file shortcut.
                    group.mImageUrl = file.getAbsolutePath();
                    GroupManager.getInstance().updateGroup(group);
                    if (ico.getTag() == group) {
                        UiDeliverManager.getInstance().postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ico.setImageBitmap(completedBitmap);
                            }
                        });
                    }
                } else {
                    // With nothing missing, the first-pass file is already final.
                    group.mImageUrl = file.getAbsolutePath();
                    GroupManager.getInstance().updateGroup(group);
                }
            }
        }.start();
    }

    /**
     * 组合群组头像 根据群成员
     *
     * @return bitmap 与 需要下载的uri
     */
    public static Object[] generateGroupPicture(Context ctx, List<String> urls) {
        // If these come out as 95, 5 and 3 px, each tile is (95 - 9) / 2 = 43 px, placing tiles at
        // x and y of 3 and 49 and leaving a 3 px margin on every side (49 + 43 + 3 = 95).
        int size = UnitUtils.dp2px(95);
        int roundSize = UnitUtils.dp2px(5);
        int span = UnitUtils.dp2px(3);
        int spaceSize = (size - span * 3) / 2;

        List<String> unLoadUrl = null;

        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffdadcdb);
        // Grey rounded background; cells without a member stay this color.
        canvas.drawRoundRect(new RectF(0, 0, size, size), roundSize, roundSize, paint);

        MemoryCache mc = IMG.getMemoryCache();
        DiskCache dc = IMG.getDiskCache();

        int left = span;
        int top = span;
        int count;
        // Only the first four URLs are used; with fewer the remaining cells stay empty, and an
        // empty list yields just the background and a null missing list.
        if (urls.size() >= 4) {
            count = 4;
        } else {
            count = urls.size();
        }
        for (int i = 0; i < count; i++) {
            String url = URL.getImageUrl(urls.get(i));
            Bitmap usrIco = mc.get(url);
            // Memory cache first, then a decoded disk-cache file; no network access happens here.
            if (usrIco == null) {
                File file = dc.get(url);
                if (file != null && file.exists()) {
                    usrIco = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }

            // Default tile stands in, and the URL is reported back so the caller can download it.
            if (usrIco == null) {
                usrIco = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ico_default_img);
                if (unLoadUrl == null) {
                    unLoadUrl = new ArrayList<String>();
                }
                unLoadUrl.add(url);
            }
            // Scaling to the tile size lets any source resolution fill one cell.
            usrIco = Bitmap.createScaledBitmap(usrIco, spaceSize, spaceSize, true);
            canvas.drawBitmap(usrIco, left, top, paint);
            left += span + spaceSize;
            // After the second tile the cursor wraps to the left edge of the second row.
            if (i == 1) {
                left = span;
                top += span + spaceSize;
            }
        }

        return new Object[]{bmp, unLoadUrl};
    }
}
