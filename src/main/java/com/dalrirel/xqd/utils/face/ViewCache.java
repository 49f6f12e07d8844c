/*
 * Pool of grid pages for the expression pager. obtain hands out a recycled page or builds a new
 * one with rows times columns image cells, and recycle clears a page's cells and stores it for
 * reuse. Every page has the same fixed cell count, which the adapter reads through
 * getMaxPagerSize.
 */
package com.dalrirel.xqd.utils.face;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrirel.xqd.R;
import com.dalrirel.xqd.widget.AvgGridlayout;

import java.util.LinkedList;

public class ViewCache {

    /**
     * Used as a stack: push and pop both work at the head, so the most recently recycled page is
     * reused first.
     */
    private LinkedList<ViewGroup> mCaches = new LinkedList<>();
    private Context mCtx;
    private int mColumn;
    private int mRow;
    private int mMax;

    public ViewCache(Context ctx, int column, int row) {
        this.mCtx = ctx;
        this.mColumn = column;
        this.mRow = row;
        // Cells per page; e.g. 7 columns and 3 rows give 21.
        this.mMax = mRow * mColumn;
    }

    public Context getContext() {
        return mCtx;
    }

    public int getMaxPagerSize() {
        return mMax;
    }

    public ViewGroup obtain() {
        return mCaches.isEmpty() ? createNewView() : mCaches.pop();
    }

    /**
     * Assumes every child is an ImageView, as createNewView builds them. Clearing the bitmap and
     * listener keeps a reused page from showing or reacting to stale items.
     */
    public void recycle(ViewGroup v) {
        int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView child = (ImageView) v.getChildAt(i);
            child.setImageBitmap(null);
            child.setOnClickListener(null);
        }
        mCaches.push(v);
    }

    private ViewGroup createNewView() {
        AvgGridlayout avgGridlayout = new AvgGridlayout(mCtx);
        avgGridlayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only the column count is set; the rows follow from adding mMax children.
        avgGridlayout.setColumnCount(mColumn);
        for (int i = 0; i < mMax; i++) {
            ImageView imageView = new ImageView(mCtx);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setBackgroundResource(R.drawable.generally_btn_press_status);
            avgGridlayout.addView(imageView);
        }
        return avgGridlayout;
    }
}
