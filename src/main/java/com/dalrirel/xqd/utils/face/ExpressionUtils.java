/*
 * Loads expression bitmaps from assets into static maps and serves them two ways: as pager pages
 * of tappable images, and as inline images in text. Until loadAllResources has run, the maps are
 * empty, so translate finds no images. loadAllResources fills the "emoji" lists and the
 * name-to-bitmap map on a background thread, then reports back through a Handler. translate turns
 * each "[name]" token whose name is known into an ImageSpan. All instances share the statics, but
 * each one has its own ViewCache of 7-column, 3-row pages.
 */
package com.dalrirel.xqd.utils.face;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情管理类
 */
public class ExpressionUtils {

    /**
     * Set before loading starts, so a second call returns at once even while the first load is
     * still running; nothing resets it.
     */
    private static boolean isExpressionLoad;

    private ViewCache mViewCache;
    /**
     * Keyed by set name; each bitmap list is index-aligned with the name list under the same key
     * in mExpressionName.
     */
    private static Map<String, List<Bitmap>> mExpressionBitmaps = new HashMap<>();
    private static Map<String, List<String>> mExpressionName = new HashMap<>();
    /**
     * Name-to-bitmap lookup used by translate, filled from the emoji lists once they have loaded.
     */
    private static HashMap<String, Bitmap> mBmpSet = new HashMap<>();
    /**
     * Scratch buffer reused by translate across calls; it is cleared at each '['.
     */
    private static StringBuilder mSb = new StringBuilder(3);

    public ExpressionUtils(Context context) {
        // 7 columns by 3 rows gives 21 cells per page.
        mViewCache = new ViewCache(context, 7, 3);
    }

    public void loadEmojiExpression(ViewPager viewPager, OnItemClickListener click) {
        loadExpression(viewPager, mExpressionBitmaps.get("emoji"), mExpressionName.get("emoji"), click);
    }

    public void loadQQExpression(ViewPager viewPager, OnItemClickListener click) {
        loadExpression(viewPager, mExpressionBitmaps.get("qq"), mExpressionName.get("qq"), click);
    }


    private void loadExpression(ViewPager viewPager, List<Bitmap> data, List<String> names, OnItemClickListener click) {
        viewPager.setAdapter(new ExpressionPagerAdapter(mViewCache, data, names, click));
    }

    public static SpannableString translate(Context context, String s) {
        return translate(context, s, false);
    }


    /**
     * Scans for '[', collects the characters after it until ']', and spans the whole bracketed
     * token when the collected name is in mBmpSet. E.g. "hi[e12]!": at i=2 it collects "e12", sees
     * ']' at k=3, spans 2 to 7 (exclusive end, "[e12]"), sets i to 6, and the loop's i++ resumes
     * at '!'.
     */
    public static SpannableString translate(Context context, String s, boolean isSmall) {
        SpannableString result = new SpannableString(s);

        int length = s.length();
        for (int i = 0; i < length; i++) {
            if (s.charAt(i) == '[') {
                mSb.setLength(0);
                // Only four characters after '[' are examined, so only names of up to three
                // characters, such as "e90", can match.
                for (int k = 0; k < 4; k++) {
                    // Running off the end of the string abandons the current token.
                    if (i + k + 1 < length) {
                        char c1 = s.charAt(i + k + 1);
                        if (c1 == ']') {
                            String key = mSb.toString();
                            if (mBmpSet.containsKey(key)) {
                                Bitmap bitmap = mBmpSet.get(key);
                                // A higher density draws the bitmap smaller: at 480 it appears two
                                // thirds the size it has at 320. The density is set on the shared
                                // cached bitmap, which the pager adapter sets back to 320 when it
                                // binds it.
                                if (isSmall) {
                                    bitmap.setDensity(480);
                                } else {
                                    bitmap.setDensity(320);
                                }
                                ImageSpan span = new ImageSpan(context, bitmap);
                                result.setSpan(span, i, i + k + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Moves i onto the closing ']' so the outer i++ continues after
                                // the token.
                                i += 1 + k;
                                break;
                            }
                        } else {
                            mSb.append(c1);
                        }
                    } else break;
                }
            }
        }
        return result;
    }

    /**
     * The Handler is created on the calling thread, which therefore needs a Looper; the main
     * thread has one.
     */
    public static void loadAllResources(final Context act, final OnLoadCompleteListener listener) {
        if (isExpressionLoad) return;
        isExpressionLoad = true;
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                AssetManager assets = act.getAssets();
                List<Bitmap> emoji = new ArrayList<>();
                List<String> emojiNames = new ArrayList<>();
                // The lists go into the maps before they are filled.
                mExpressionName.put("emoji", emojiNames);
                mExpressionBitmaps.put("emoji", emoji);
                try {
                    // Loads 90 files named "e1" to "e90". Loading stops at the first failure,
                    // which is only printed, so the lists keep whatever loaded before it.
                    loadResources(assets, "e", "emoji", 90, emoji, emojiNames);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int size = emoji.size();
                for (int i = 0; i < size; i++) {
                    // Pairs each name with the bitmap at the same index to build the lookup
                    // translate uses.
                    mBmpSet.put(emojiNames.get(i), emoji.get(i));
                }
                if (listener != null) {
                    // Posting runs onLoadComplete on the thread that called loadAllResources, not
                    // on the loader thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadComplete();
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * Opens expression/<folder>/1.png through count.png in order and appends the name key+i for
     * each; e.g. key "e" with i=7 reads expression/emoji/7.png and names it "e7". The first open
     * failure throws out of the loop, leaving earlier entries in place.
     */
    public static void loadResources(AssetManager assets, String key, String folder, int count, List<Bitmap> results, List<String> names) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        for (int i = 1; i <= count; i++) {
            InputStream inputStream = assets.open("expression/" + folder + "/" + i + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            bitmap.setDensity(320);
            if (bitmap != null)
                results.add(bitmap);
            names.add(key + i);
            inputStream.close();
        }
    }

    public SpannableString toStyleString(String s) {
        SpannableString spanString = new SpannableString(s);
        int length = s.length();
        for (int index = 0; index < length; index++) {
            if (s.charAt(index) == '/') {
                String match = s.substring(index, index + 1);
            }
        }
        return spanString;
    }


    /**
     * Called once loading has ended, on the thread that owns the Handler.
     */
    public interface OnLoadCompleteListener {
        void onLoadComplete();
    }


    /**
     * Receives the tapped cell and its "[name]" text carrying the image span.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, SpannableString spannableString);
    }
}
