/*
 * ViewGroup that places visible children in rows of mColumnCount equal cells separated by mSpan
 * pixels, and lets a child with a positive integer string tag cover that many cells. onMeasure
 * computes the cell width, then measures children row by row, summing each row's tallest child
 * plus the gap, and stores the cell width in mBlockWidth. onLayout repeats the same walk to place
 * the children, so both passes must keep the same row-breaking rules. A numeric tag on the layout
 * itself sets the column count and turns off per-child spans.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 如果能进行所有child分配在一行足够则尝试进行均分
 * 不能均分的时候如果child设置tag为要占的份数即可。没设置则默认为1
 */
public class AvgGridlayout extends ViewGroup {

    /**
     * Default column count, replaced by a numeric layout tag or by setColumnCount; onMeasure
     * divides by it, so it must stay above zero.
     */
    private int mColumnCount = 5;
    /**
     * Gap in pixels between cells horizontally and between rows vertically.
     */
    private int mSpan = 0;
    private boolean isTagSet;
    /**
     * Cell width from the last measure pass, reused by onLayout for children without spans.
     */
    private int mBlockWidth;

    public AvgGridlayout(Context context) {
        super(context);
        init();
    }

    public AvgGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvgGridlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Runs in the constructor, where the layout's XML tag is already available; a tag that
        // does not parse as a number is ignored and the default column count stays.
        String tag = (String) getTag();
        if (tag != null && !"".equals(tag.trim())) {
            try {
                int spaninTag = Integer.valueOf(tag);
                mColumnCount = spaninTag;
                isTagSet = true;
            } catch (Exception e) {
            }
        }
    }

    public void setSpan(int span) {
        mSpan = span;
        requestLayout();
    }

    public void setColumnCount(int count) {
        mColumnCount = count;
        requestLayout();
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    private int findVisibleChildCount() {
        int childCount = this.getChildCount();
        int visibleCount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a width of 500 with 5 columns and a span of 10 gives (500 - 40) / 5 = 92 pixels
        // per cell.
        int childSizeAverage = (sizeWidth - (mColumnCount - 1) * mSpan) / mColumnCount;
        int childMeasureWidth = MeasureSpec.makeMeasureSpec(childSizeAverage, MeasureSpec.EXACTLY);
        // Without an exact height, children choose their own height.
        int childMeasureHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED);
        final int childCount = this.getChildCount();
        int measureHeight;
        int sizeMaxHeightBlock = 0;
        int sizeHeight = 0;
        int span;
        int goodWidth = 0;
        int blockcount = 1;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            int visibleCount = findVisibleChildCount();
            // With an exact height, rows share it evenly: 7 visible children in 5 columns make 2
            // rows, and 300 pixels with a 10 pixel gap gives (300 - 10) / 2 = 145 per row.
            int hang = (int) Math.ceil((float) visibleCount / mColumnCount);
            int spaceHeight = MeasureSpec.getSize(heightMeasureSpec) - (hang - 1) * mSpan;
            // With no visible children the row count is raised to 1, so the division below cannot
            // divide by zero.
            if (hang == 0) {
                hang = 1;
            }
            sizeMaxHeightBlock = spaceHeight / hang;
            childMeasureHeight = MeasureSpec.makeMeasureSpec(sizeMaxHeightBlock, MeasureSpec.EXACTLY);
        }
        for (int i = 0; i < childCount; i++, blockcount++) {
            View childAt = this.getChildAt(i);
            if (childAt.getVisibility() == View.GONE) {
                continue;
            }
            boolean isDeal = false;
            // The do-while(false) lets break send a child with an unparsable or non-positive span
            // back to the plain one-cell path below.
            do {
                if (!isTagSet) {
                    Object tag = childAt.getTag();
                    if (tag != null
                            && (tag instanceof String)
                            && !"".equals(tag.toString().trim())) {
                        span = stringToInteger((String) tag);
                        if (span == Integer.MIN_VALUE || span <= 0) {
                            break;
                        }
                        isDeal = true;
                        // A span that would overflow the current row is cut to the cells left: at
                        // cell 4 of 5, a span of 3 becomes 2.
                        if (blockcount <= mColumnCount && (blockcount + span - 1) > mColumnCount) { //布局分行
                            span = mColumnCount - blockcount + 1;
                        }
                        // Width is the span times the cell width, e.g. 2 × 92 = 184, without the
                        // gaps between the covered cells.
                        goodWidth = span * childSizeAverage;
                        int layoutParagms = MeasureSpec.makeMeasureSpec(goodWidth, MeasureSpec.EXACTLY);
                        childAt.measure(layoutParagms, childMeasureHeight);
                        measureHeight = childAt.getMeasuredHeight();
                        if (measureHeight > sizeMaxHeightBlock) {
                            sizeMaxHeightBlock = measureHeight;
                        }
                        int rowSpan = blockcount + span - 1;
                        // The child stays in the row unless its span reaches the last column.
                        // Otherwise the row's height plus one gap is added, and blockcount resets
                        // to 0 so the loop increment starts the next row at cell 1.
                        if (rowSpan < mColumnCount || (blockcount == 1 && span < mColumnCount)) {
                            blockcount += span - 1;
                        } else {
                            sizeHeight += mSpan + sizeMaxHeightBlock;
                            blockcount = 0;
                            sizeMaxHeightBlock = 0;
                        }
                    }
                }
            } while (false);
            if (!isDeal) {
                childAt.measure(childMeasureWidth, childMeasureHeight);
                // A single column stacks child heights, each followed by one gap.
                if (mColumnCount <= 1) {
                    sizeHeight += childAt.getMeasuredHeight() + mSpan;
                } else {
                    measureHeight = childAt.getMeasuredHeight();
                    if (measureHeight > sizeMaxHeightBlock) {
                        sizeMaxHeightBlock = measureHeight;
                    }
                    // The row closes after its last column, adding its tallest child plus one gap.
                    if (blockcount >= mColumnCount) {
                        sizeHeight += mSpan + sizeMaxHeightBlock;
                        blockcount = 0;
                        sizeMaxHeightBlock = 0;
                    }
                }
            }
        }
        // Adds the height of a final, partly filled row; if a row has just closed,
        // sizeMaxHeightBlock is 0 and nothing is added.
        if (mColumnCount > 1 && blockcount <= mColumnCount) {/**可能存在结尾没有补齐的情况**/
            sizeHeight += sizeMaxHeightBlock;
        }
        mBlockWidth = childSizeAverage;
        setMeasuredDimension(sizeWidth, sizeHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        // blockcount is the 1-based cell the next child starts at, tracked as in onMeasure.
        int currentLeft = 0, currentTop = 0;
        int blockcount = 1, span;
        int sizeMaxHeightBlock = 0;
        for (int i = 0; i < childCount; i++, blockcount++) {
            View childAt = this.getChildAt(i);
            if (childAt.getVisibility() == View.GONE) {
                continue;
            }
            boolean isDeal = false;
            do {
                if (!isTagSet) {
                    Object tag = childAt.getTag();
                    if (tag != null
                            && (tag instanceof String)
                            && !"".equals(tag.toString().trim())) {
                        span = stringToInteger((String) tag);
                        if (span == Integer.MIN_VALUE || span <= 0) {
                            break;
                        }
                        isDeal = true;
                        childAt.layout(currentLeft, currentTop, currentLeft + childAt.getMeasuredWidth(), currentTop + childAt.getMeasuredHeight());
                        if (childAt.getMeasuredHeight() > sizeMaxHeightBlock) {
                            sizeMaxHeightBlock = childAt.getMeasuredHeight();
                        }
                        // getWidth already reflects the layout call above, so the next child
                        // starts after this one plus a gap.
                        currentLeft += childAt.getWidth() + mSpan;
                        blockcount += span - 1;
                        // Wraps once the span reaches the last column, moving down by the row's
                        // tallest child plus the gap.
                        if (blockcount + 1 > mColumnCount) {
                            currentTop += mSpan + sizeMaxHeightBlock;
                            currentLeft = 0;
                            blockcount = 0;
                            sizeMaxHeightBlock = 0;
                        }
                    }
                }
            } while (false);
            if (!isDeal) {
                // Plain children take one cell's width from mBlockWidth and their own measured
                // height.
                childAt.layout(currentLeft, currentTop, currentLeft + mBlockWidth, currentTop + childAt.getMeasuredHeight());
                if (mColumnCount <= 1) {
                    currentTop += childAt.getHeight() + mSpan;
                } else {
                    currentLeft += mBlockWidth + mSpan;
                    int measureHeight = childAt.getMeasuredHeight();
                    if (measureHeight > sizeMaxHeightBlock) {
                        sizeMaxHeightBlock = measureHeight;
                    }
                    if (blockcount >= mColumnCount) {
                        blockcount = 0;
                        currentLeft = 0;
                        currentTop += mSpan + sizeMaxHeightBlock;
                        sizeMaxHeightBlock = 0;
                    }
                }
            }
        }

    }


    private int stringToInteger(String tag) {
        // Integer.MIN_VALUE marks a tag that did not parse as a number; callers treat it like a
        // non-positive span.
        int rstInt = Integer.MIN_VALUE;
        try {
            rstInt = Integer.valueOf(tag);
        } catch (Exception e) {

        }
        return rstInt;
    }
}
