/*
 * Pages a flat list of expression bitmaps through a ViewPager. Grid pages come from a shared
 * ViewCache and go back to it when they leave the pager. Each page shows up to getMaxPagerSize()
 * bitmaps, starting at position times that size, and each cell stores its absolute list index as
 * its tag. A tap turns that index into a "[name]" SpannableString whose whole text is covered by
 * an ImageSpan of the bitmap, and passes it to the click listener.
 */
package com.dalrirel.xqd.utils.face;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情View
 */
public class ExpressionPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private ViewCache mViewCache;
    private List<Bitmap> mBitmaps;
    private List<String> mNames;
    private int mCount;
    private ExpressionUtils.OnItemClickListener mClick;

    public ExpressionPagerAdapter(ViewCache mViewCache, List<Bitmap> data, List<String> names, ExpressionUtils.OnItemClickListener click) {
        // The page count rounds up so a partial last page is still shown; e.g. 90 bitmaps at 21
        // per page gives ceil(4.29) = 5 pages.
        this.mCount = (int) Math.ceil(data.size() / (float) mViewCache.getMaxPagerSize());
        this.mViewCache = mViewCache;
        this.mBitmaps = data;
        // Names must be index-aligned with data, because onClick reads both lists with the same
        // tag.
        mNames = names;
        this.mClick = click;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page may be a reused one from the cache, which is why inflater re-binds every cell
        // it fills.
        ViewGroup view = mViewCache.obtain();
        inflater(view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewGroup view = (ViewGroup) object;
        container.removeView(view);
        // Returning the page lets a later instantiateItem reuse it; recycle clears each cell's
        // image and listener first.
        mViewCache.recycle(view);
    }

    private void inflater(ViewGroup viewGroup, int position) {
        int maxSize = mViewCache.getMaxPagerSize();
        // E.g. page 2 with 21 cells per page starts at index 42.
        int start = position * maxSize;
        // Stops early on the last page; the remaining cells keep the cleared state from recycle or
        // stay empty from creation.
        for (int i = 0; i < maxSize && i + start < mBitmaps.size(); i++) {
            Bitmap bmp = mBitmaps.get(i + start);
            bmp.setDensity(320);
            ImageView img = (ImageView) viewGroup.getChildAt(i);
            img.setImageBitmap(bmp);
            img.setOnClickListener(this);
            // The tag is the absolute index into mBitmaps and mNames, not the cell index, so
            // onClick needs no page arithmetic.
            img.setTag(i + start);
        }
    }


    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (mClick != null) {
            String name = mNames.get(position);
            Bitmap bitmap = mBitmaps.get(position);
            ImageSpan imageSpan = new ImageSpan(mViewCache.getContext(), bitmap);
            // The brackets match the token format that ExpressionUtils.translate scans for.
            SpannableString spannableString = new SpannableString("[" + name + "]");
            // The span covers the brackets and the name, so the whole token renders as a single
            // image.
            spannableString.setSpan(imageSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mClick.onItemClick(v, spannableString);
        }
    }
}
