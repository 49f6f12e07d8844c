/*
 * Draws a vertical picker wheel: onDraw lays out a fixed column of equal-height slots, turns the
 * accumulated scroll into a selected position plus a sub-slot offset, and paints the visible items
 * with the center item enlarged and tinted, faded edges and an optional unit label. Touch gestures
 * from a GestureDetector, flings and snaps from an OverScroller, and the public setters all write
 * shared scroll state (mDistanceY, mScrollY, mItemOffsetY, mPosition) and call invalidate, and the
 * pending deltas are consumed only on the next draw. Layout-dependent values are rebuilt lazily
 * whenever isConfigChange is set. Selection changes are reported through ItemChangeListener with
 * the wrapped index and its text.
 */
package com.dalrirel.xqd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.dalrirel.base.config.Config;

public class WheelView extends View {

    public static final int DEFAULT_UNIT_OFFSET = 25;
    /**
     * Default size
     */
    public static final int DEFAULT_WIDTH = 100;
    public static final int DEFAULT_HEIGHT = 200;
    /**
     * Default Font size
     */
    public static final int DEFAULT_UNIT_TXT_SIZE = 12;
    public static final int DEFAULT_TXT_SIZE = 15;
    public static final float DEFAULT_CENTER_TXT_SCALE = 1.4f;
    public static final int DEFAULT_UNIT_TXT_COLOR = 0xff1aa187;
    public static final int DEFAULT_CENTER_COLOR = 0xff1aa187;
    public static final int DEFAULT_PREVIEW_COLOR = 0xff666666;
    public static final int DEFAULT_PREVIEW_COUNT = 2;
    public static final int DEFAULT_SLIDE_BLUR_COLOR = 0xffffffff;
    public static final int DEFAULT_SLIDE_PRESS_COLOR = 0x44888888;
    /**
     * Default size
     */
    private int mDefaultWidth;
    private int mDefaultHeight;
    /**
     * Item count copied from the data source when it is set; zero skips drawing and leaves
     * processPosition returning its input unchanged.
     */
    private int mDataSize;
    /**
     * Selected index before wrapping; in loop mode it can be negative or exceed the data size, so
     * readers pass it through processPosition.
     */
    private int mPosition;
    private String mUnit;
    private int mUnitOffset;
    private int mUnitColor;
    private int mUnitTextSize;
    private float mUnitBaseLine;
    private int mTxtSize;
    private int mCenterTxtColor;
    private int mPreviewColor;
    private int mSlideBlurColor;
    private float mCenterTxtScale;
    private float mXScale;
    private int mSlidePressColor;
    private int mPreviewCount;
    private int mSpaceCount;
    /**
     * Index of the middle slot, equal to mPreviewCount, so that many slots sit above and below it.
     */
    private int mCenterIndex;
    private int mCenterX;
    //绘制Space的数组
    private Space[] mSpace;
    private String mSuffix;
    private DataSource mDataSource;
    private int mSpaceHeight;
    private int mHalfSpaceHeight;
    /**
     * Remainder of mScrollY within one slot, signed like mScrollY; the whole column is drawn
     * shifted up by this amount and it drives the center scaling.
     */
    private float mItemOffsetY;
    private boolean isLoop = true;
    /**
     * Only the value 1 is checked, in drawItemPressStatis, where it flips the press overlay to
     * below the center slot.
     */
    private int mPressSlide;
    //是否是触摸控件
    private boolean isTouch;

    private ItemChangeListener mItemChangeListener;


    private TextPaint mUnitPaint;
    private TextPaint mHightLightTxtPaint;
    private TextPaint mNormalTxtPaint;
    private Paint mSlideBlur;
    private OverScroller mScroller;
    /**
     * Scroll delta waiting to be applied; gestures and computeScroll add to it, and
     * calculatePosition folds it into mScrollY and clears it on each draw.
     */
    private float mDistanceY;
    /**
     * Absolute scroll in pixels, where position p rests at p times mSpaceHeight.
     */
    private float mScrollY;
    private boolean isSlideBlurEnable = true;
    private boolean isSlideTabUp;
    private boolean isPressStatus;
    private GestureDetector mDetector;
    private Paint mPressStatus;
    /**
     * Set by init, size changes and layout-affecting setters so the next onDraw calls reCompute
     * before drawing.
     */
    private boolean isConfigChange;
    private Point mSize = new Point();
    private Point mHalfSize = new Point();
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A new drag stops any running fling or snap so the two do not both move the wheel.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // Only accumulated here; calculatePosition applies it during the next draw. Positive
            // values, a finger moving up, advance toward higher positions.
            mDistanceY += distanceY;
            invalidate();
            isPressStatus = false;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            isPressStatus = false;
            // When already pulled past an end of a non-looping list, the fling is dropped and the
            // wheel springs back instead.
            if (isOverScroll()) {
                centerSpace();
            } else {
                int maxValue = Integer.MAX_VALUE;
                int minValue = Integer.MIN_VALUE;
                // Without looping only the bound in the fling direction is clamped: a downward
                // fling stops at position 0, an upward one at the last item's scroll, mSpaceHeight
                // * (mDataSize - 1).
                if (!isLoop) {
                    if (velocityY > 0) {
                        minValue = 0;
                    } else {
                        maxValue = mSpaceHeight * (mDataSize - 1);
                    }
                }
                // Velocity is negated because a downward finger motion lowers mScrollY; the last
                // argument lets the fling overshoot its bound by one slot height.
                mScroller.fling(0, (int) mScrollY, 0, (int) (-velocityY), 0, 0, minValue, maxValue, 0, mSpaceHeight);
                invalidate();
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Touching down and holding still stops a running fling, so the wheel can be caught
            // with a press.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float y = e.getY();
            final Space spaces = mSpace[mCenterIndex];
            // Slot bounds are fixed view coordinates, so a tap above the center slot steps to the
            // previous item and one below steps to the next; taps on the center slot do nothing.
            if (y < spaces.top) {
                onUpSingleTabUp();
            } else if (y > spaces.bottom) {
                onDownSigleTabUp();
            }

            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks a touch in progress so computeScroll does not snap while the finger is down;
            // returning true lets the detector receive the rest of the gesture.
            isTouch = true;
            return true;
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }


    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Default sizes are converted from dp to pixels; the highlight paint starts as a copy of the
     * normal paint so both share alignment and size.
     */
    private void init() {
        mSlideBlur = new Paint();
        mHightLightTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mUnitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mPressStatus = new Paint();
        mNormalTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mDefaultWidth = dp2px(DEFAULT_WIDTH);
        mDefaultHeight = dp2px(DEFAULT_HEIGHT);

        mUnitOffset = dp2px(DEFAULT_UNIT_OFFSET);
        mUnitColor = DEFAULT_UNIT_TXT_COLOR;
        mUnitTextSize = dp2px(DEFAULT_UNIT_TXT_SIZE);

        mTxtSize = dp2px(DEFAULT_TXT_SIZE);
        mCenterTxtColor = DEFAULT_CENTER_COLOR;
        mCenterTxtScale = DEFAULT_CENTER_TXT_SCALE;
        // mXScale is the extra scale above 1 given to the fully centered item, 0.4 by default.
        mXScale = mCenterTxtScale - 1;

        mPreviewColor = DEFAULT_PREVIEW_COLOR;
        mPreviewCount = DEFAULT_PREVIEW_COUNT;


        mSlideBlurColor = DEFAULT_SLIDE_BLUR_COLOR;
        mSlidePressColor = DEFAULT_SLIDE_PRESS_COLOR;

        mNormalTxtPaint.setTextAlign(Paint.Align.CENTER);
        mNormalTxtPaint.setTextSize(mTxtSize);
        mNormalTxtPaint.setColor(mPreviewColor);
        mHightLightTxtPaint.set(mNormalTxtPaint);

        mPressStatus.setColor(mSlidePressColor);

        mUnitPaint.setTextAlign(Paint.Align.CENTER);
        mUnitPaint.setTextSize(mUnitTextSize);
        mUnitPaint.setColor(mUnitColor);

        mScroller = new OverScroller(getContext());
        // Forces reCompute on the first draw, since slot sizes depend on the measured height.
        isConfigChange = true;
        mDetector = new GestureDetector(getContext(), mGestureListener);
        // Long press is disabled so a finger held still and then dragged keeps producing scroll
        // events.
        mDetector.setIsLongpressEnabled(false);
    }

    @Override
    public void computeScroll() {

        // The scroller reports an absolute Y, so it is turned into a delta against mScrollY, which
        // calculatePosition adds back on the next draw. Once the scroller stops and no finger is
        // down, any leftover sub-slot offset starts a snap.
        if (mScroller.computeScrollOffset()) {
            final int scrollY = mScroller.getCurrY();
            mDistanceY = scrollY - mScrollY;
            invalidate();
        } else if (!isTouch && mItemOffsetY != 0) {
            centerSpace();
        }

    }

    /**
     * 在重新计算一次Space
     */
    private void reCompute() {
        // Example: with the default preview count of 2 there are 5 slots with center index 2; a
        // 400 px tall view gives 80 px slots, and integer division drops any remainder.
        mSpaceCount = mPreviewCount * 2 + 1;
        mCenterIndex = mPreviewCount;
        mSpace = new Space[mSpaceCount];
        final Paint.FontMetrics ufm = mUnitPaint.getFontMetrics();
        // FontMetrics top is negative, so subtracting top and bottom and halving centers the unit
        // text vertically in the full view height.
        mUnitBaseLine = (getHeight() - ufm.bottom - ufm.top) / 2;
        final Paint.FontMetrics fm = mNormalTxtPaint.getFontMetrics();
        final int spaceHeight = getHeight() / mSpaceCount;
        final int spaceWidth = getWidth();
        // Same centering rule within one slot; each slot adds its own top below.
        final float baseline = (spaceHeight - fm.bottom - fm.top) / 2;
        int _left = 0;
        int _top = 0;
        final int centerX = spaceWidth / 2;
        final int centerY = spaceHeight / 2;

        for (int i = 0; i < mSpaceCount; i++) {
            Space space = new Space();
            space.set(_left, _top, spaceWidth, _top + spaceHeight, spaceWidth, spaceHeight, centerX, _top + centerY);
            space.baseline = _top + baseline;
            mSpace[i] = space;
            _top += spaceHeight;
        }
        mSpaceHeight = spaceHeight;
        mHalfSpaceHeight = spaceHeight / 2;
        // Scroll is rebuilt from mPosition because mSpaceHeight may have changed; a position set
        // before the first layout, when mSpaceHeight was 0, takes effect here.
        mScrollY = mPosition == 0 ? 0 : mPosition * mSpaceHeight;
        // The fade runs from the blur color to transparent over the top fifth of the height;
        // drawSlideBlur reuses it rotated for the bottom edge.
        LinearGradient shader = new LinearGradient(0, 0, 0, mSize.y / 5, mSlideBlurColor, 0x00ffffff, Shader.TileMode.CLAMP);
        mSlideBlur.setShader(shader);
        noticeItemChange();
    }

    private void noticeItemChange() {
        // Reports only when data and a listener are both present, and the position is wrapped into
        // range before it is passed.
        if (mDataSource != null && mDataSource.getCount() > 0 && mItemChangeListener != null) {
            mItemChangeListener.onItemChange(processPosition(mPosition), getItemText(mPosition));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Slots are not rebuilt here; setting isConfigChange defers that to the next onDraw.
        mCenterX = w / 2;
        mSize.set(w, h);
        mHalfSize.set(w / 2, h / 2);
        isConfigChange = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // WRAP_CONTENT ignores the parent's spec and uses the dp defaults, MATCH_PARENT takes the
        // spec size, and a fixed size uses the spec size only when the spec is EXACTLY, otherwise
        // the layout value itself. Height below follows the same rules.
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = mDefaultWidth;
        } else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                width = MeasureSpec.getSize(widthMeasureSpec);
            } else {
                width = params.width;
            }
        }
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = mDefaultHeight;
        } else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                height = MeasureSpec.getSize(heightMeasureSpec);
            } else {
                height = params.height;
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Gets the actual location
     *
     * @param position The mPosition
     * @return The actual location
     */
    public int processPosition(int position) {
        // Wraps any index into [0, mDataSize). Java's % keeps the sign of the left side, so
        // negatives are first lifted by whole multiples of the size: with size 5, -7 gives -7/5 =
        // -1, adds (1+1)*5 = 10 to reach 3, and 3 % 5 = 3.
        if (mDataSize > 0) {
            if (position < 0) {
                position = (position - ((position / mDataSize) - 1) * mDataSize) % mDataSize;
            } else {
                position = position % mDataSize;
            }
        }
        return position;
    }


    private String getItemText(int position) {
        position = processPosition(position);
        return mDataSource.getItem(position);
    }

    /**
     * gets the data corresponding to the mPosition, if there are suffix, add the suffix
     *
     * @param position position
     * @return the text, if there are suffix, add the suffix
     */
    private String getItem(int position) {
        return mSuffix == null ? getItemText(position) : getItemText(position) + mSuffix;
    }

    /**
     * Calculate the current mPosition
     */
    private void calculatePosition() {
        final int oldPosition = mPosition;
        // In loop mode the scroll is unbounded and (int) truncates toward zero: with 40 px slots,
        // scroll -50 gives position -1 and offset -10, while scroll 50 gives position 1 and offset
        // 10.
        if (isLoop) {
            mScrollY += mDistanceY;
            mItemOffsetY = mScrollY % mSpaceHeight;
            mPosition = (int) (mScrollY / mSpaceHeight);
        } else {
            float tryScroll = mScrollY + mDistanceY;
            int trySkipPosition = (int) (tryScroll / mSpaceHeight);
            // Truncation toward zero means a trial scroll between -mSpaceHeight and 0 still yields
            // 0 and takes the last branch, so the damping starts only once the pull passes a full
            // slot.
            if (trySkipPosition < 0) {
                mPosition = 0;
                // Rubber-band resistance past either end: only a fifth of the drag is applied,
                // scaled down further as the overscroll nears the view height. With height 400, scroll
                // -100 and drag -10: -10 * 0.75 * 0.2 = -1.5.
                float offset = mDistanceY * ((mSize.y - Math.abs(mScrollY)) / mSize.y) * 0.2f;
                mScrollY += offset;
                mItemOffsetY += offset;
            } else if (trySkipPosition >= mDataSize) {
                mPosition = mDataSize - 1;
                float offset = mDistanceY * ((mSize.y - Math.abs(mItemOffsetY)) / mSize.y) * 0.2f;
                mScrollY += offset;
                mItemOffsetY += offset;
            } else {
                mPosition = trySkipPosition;
                mScrollY = tryScroll;
                mItemOffsetY = mScrollY % mSpaceHeight;
            }
        }
        // Only an actual change of the selected index is reported, not every pixel of movement.
        if (oldPosition != mPosition && mItemChangeListener != null) {
            noticeItemChange();
        }
        // Cleared so each delta is applied exactly once.
        mDistanceY = 0;
    }

    /**
     * Draw the text on Canvas
     *
     * @param canvas this View's Canvas
     */
    private void drawText(Canvas canvas) {
        // Positions are recalculated here, so scroll changes take effect only when the view draws.
        if (mDataSize > 0) {
            calculatePosition();
            canvas.save();
            // Shifting the canvas up by the offset moves every slot together; the slot rectangles
            // themselves never move.
            canvas.translate(0, -mItemOffsetY);
            final Space mid = mSpace[mCenterIndex];
            {
                // The center item shrinks as it leaves: with the default extra scale 0.4 and 80 px
                // slots, offset 0 gives scale 1.4 and offset 40 gives 1.2.
                final float midPersent = Math.abs(mItemOffsetY) / mSpaceHeight;
                float scale = (1 - midPersent) * mXScale + 1;
                drawSpace(canvas, mid, getItem(mPosition), scale, midPersent);
            }
            for (int i = 1; i <= mCenterIndex; i++) {
                int upPosition = mPosition - i;
                // Without looping, neighbors before the first or after the last item are left
                // blank.
                if (isLoop || upPosition >= 0) {
                    Space spaceUp = mSpace[mCenterIndex - i];
                    // Distance from this slot's shifted top to the center slot's top; for the
                    // nearest slot above it is mSpaceHeight + offset. With offset -20 and 80 px
                    // slots that is 60, percent 0.75, scale 1.1; a positive offset pushes it past
                    // one slot, giving scale 0 and the plain paint.
                    float upDeltaY = (mid.top - (spaceUp.top - mItemOffsetY));
                    float upPersent = upDeltaY / mSpaceHeight;
                    float f;
                    if (upDeltaY > mSpaceHeight) {
                        f = 0;
                    } else {
                        f = (1 - upPersent) * mXScale + 1;
                    }
                    drawSpace(canvas, spaceUp, getItem(upPosition), f, upPersent);
                }
                int downPosition = mPosition + i;
                if (isLoop || downPosition < mDataSize) {
                    Space spaceDown = mSpace[mCenterIndex + i];
                    // Mirror of the upper case: for the nearest slot below the distance is
                    // mSpaceHeight - offset, so it grows toward the center scale as mScrollY
                    // increases.
                    float downDeltaY = (spaceDown.top - mItemOffsetY - mid.top);
                    float downPersent = downDeltaY / mSpaceHeight;
                    float f;
                    if (downDeltaY > mSpaceHeight) {
                        f = 0;
                    } else {
                        f = (1 - downPersent) * mXScale + 1;
                    }
                    drawSpace(canvas, spaceDown, getItem(downPosition), f, downPersent);
                }
            }
            canvas.restore();
        }
    }

    private void drawSpace(Canvas canvas, Space space, String txt, float scale, float persent) {
        // Any scale of at least 1 uses the highlight paint, tinted from the preview color toward
        // the center color by 1 - persent; at persent 1 that is the plain preview color at normal
        // size. Scale 0 marks an item more than a slot from center, drawn with the plain paint.
        if (scale >= 1) {
            mHightLightTxtPaint.setColor(evaluateColor(1 - persent, mPreviewColor, mCenterTxtColor));
            canvas.save();
            if (scale > 1) {
                // Scaling around the slot center keeps enlarged text centered on the same point.
                canvas.scale(scale, scale, space.centerX, space.centerY);
            }
            canvas.drawText(txt, space.centerX, space.baseline, mHightLightTxtPaint);
            canvas.restore();
        } else {
            canvas.drawText(txt, space.centerX, space.baseline, mNormalTxtPaint);
        }

    }

    private void drawSlideBlur(Canvas canvas) {
        if (isSlideBlurEnable) {
            // The first rectangle fades the top edge; rotating 180 degrees about the view center
            // lays the same gradient over the bottom edge.
            canvas.drawRect(0, 0, mSize.x, mSize.y, mSlideBlur);
            canvas.save();
            canvas.rotate(180, mHalfSize.x, mHalfSize.y);
            canvas.drawRect(0, 0, mSize.x, mSize.y, mSlideBlur);
            canvas.restore();
        }
    }

    private void drawItemPressStatis(Canvas canvas) {
        // Covers the band above the center slot, or below it when mPressSlide is 1; isSlideTabUp
        // is cleared after drawing, so that flag shows the overlay for a single frame.
        if (isPressStatus || isSlideTabUp) {
            canvas.save();
            if (mPressSlide == 1) {
                canvas.rotate(180, mHalfSize.x, mHalfSize.y);
            }
            final Space mid = mSpace[mCenterIndex];
            canvas.drawRect(0, 0, mSize.x, mid.top, mPressStatus);
            canvas.restore();
            isSlideTabUp = false;
        }
    }

    private void drawUnit(Canvas canvas) {
        if (mUnit != null) {
            // X is offset from the horizontal center; Y is the baseline computed in reCompute for
            // the full view height.
            canvas.drawText(mUnit, (mCenterX + mUnitOffset), mUnitBaseLine, mUnitPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout is rebuilt lazily before the text; the press overlay and fades are drawn after
        // the text so they sit over it, and the unit last so the fades do not cover it.
        if (isConfigChange) {
            reCompute();
            isConfigChange = false;
        }
        drawText(canvas);
        drawItemPressStatis(canvas);
        drawSlideBlur(canvas);
        drawUnit(canvas);
    }

    private boolean isOverScroll() {
        // A looping list never counts as overscrolled; otherwise it is scroll below 0 at the first
        // item, or a positive offset at the last.
        return !isLoop && ((mPosition <= 0 && mScrollY < 0) || (mPosition >= mDataSize - 1 && mItemOffsetY > 0));
    }

    /**
     * Snaps to a slot boundary with a scroller animation. An offset larger than a slot, reachable
     * through the overscroll damping, is undone entirely; more than half a slot rolls on to the
     * next slot away from zero; otherwise it rolls back. With 80 px slots, scroll 300 (offset 60)
     * moves +20 to 320, scroll 250 moves -10 to 240, scroll -300 moves -20 to -320.
     */
    public void centerSpace() {
        final float over = Math.abs(mItemOffsetY);
        if (over > mSpaceHeight) {
            mScroller.startScroll(0, (int) mScrollY, 0, (int) (-mItemOffsetY));
            invalidate();
        } else if (over > mHalfSpaceHeight && !isOverScroll()) {
            float f = mSpaceHeight - over;
            int distance = (int) ((mScrollY > 0 ? 1 : -1) * f);
            mScroller.startScroll(0, (int) mScrollY, 0, distance);
            invalidate();
        } else {
            mScroller.startScroll(0, (int) mScrollY, 0, (int) (-mItemOffsetY));
            invalidate();
        }
    }

    private void onDownSigleTabUp() {
        smoothScrollToPosition(mPosition + 1);
    }

    private void onUpSingleTabUp() {
        smoothScrollToPosition(mPosition - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On release the detector returns true for a fling or a tap, which start their own
        // animation; any other release, such as the end of a slow drag, snaps to the nearest slot
        // here.
        boolean handle = mDetector.onTouchEvent(event);
        final int Action = event.getAction();
        if (Action == MotionEvent.ACTION_UP || Action == MotionEvent.ACTION_CANCEL) {
            if (!handle) {
                centerSpace();
            }
            isTouch = false;
            isPressStatus = false;
        }
        // Always consumed, so the view keeps receiving the whole gesture.
        return true;
    }

    public void setUnit(String txt) {
        mUnit = txt;
        invalidate();
    }

    public void setUnitOffset(int offset) {
        mUnitOffset = offset;
        invalidate();
    }

    public void setUnitColor(int color) {
        mUnitColor = color;
        mUnitPaint.setColor(mUnitColor);
    }

    public void setUnitTextSize(int ts) {
        mUnitTextSize = dp2px(ts);
        mUnitPaint.setTextSize(mUnitTextSize);
    }

    public void setSlidePressColor(int color) {
        mPressStatus.setColor(color);
        invalidate();
    }

    public void setEnableSlideBlur(boolean isEnable) {
        isSlideBlurEnable = isEnable;
        invalidate();
    }

    public void setSlideBlurColor(int color) {
        mSlideBlurColor = color;
        // The fade gradient is built in reCompute, so the new color takes effect on the rebuild.
        isConfigChange = true;
        invalidate();
    }

    public void setPreviewCount(int count) {
        mPreviewCount = count;
        // Changes the slot count and center index, so the slot array must be rebuilt.
        isConfigChange = true;
        invalidate();
    }

    public void setTextSize(int mTxtSize) {
        // Size is given in dp; both paints change together, and slot baselines depend on the font
        // metrics, hence the rebuild.
        this.mTxtSize = dp2px(mTxtSize);
        mNormalTxtPaint.setTextSize(this.mTxtSize);
        mHightLightTxtPaint.setTextSize(this.mTxtSize);
        isConfigChange = true;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        // Read on every draw as the end color of the center tint, so no paint needs updating.
        mCenterTxtColor = color;
        invalidate();
    }

    public void setPreviewTextColor(int color) {
        // Also serves as the start color of the center tint in drawSpace.
        mPreviewColor = color;
        mNormalTxtPaint.setColor(color);

        invalidate();
    }

    public void setCenterTxtScale(float scale) {
        mCenterTxtScale = scale;
        // mXScale is what drawText actually uses, so it is kept in step with the scale.
        mXScale = mCenterTxtScale - 1;
        invalidate();
    }

    public void setSupportLoop(boolean support) {
        isLoop = support;
        invalidate();
    }

    /**
     * Set the data set
     *
     * @param data the data set
     */
    public void setDataSet(String[] data) {
        // Null becomes an empty array, giving a count of 0 so nothing is drawn.
        String[] ss = data == null ? new String[]{} : data;
        setDataSource(new DefaultDataSource(ss));
    }

    /**
     * 设置数据源
     *
     * @param data
     */
    public void setDataSource(DataSource data) {
        // Runs before the new source is installed: the position is wrapped against the old size
        // and any listener is notified with the old source's item; the new size applies from the
        // next draw.
        setPosition(getRealPosition());
        mDataSource = data;
        mDataSize = mDataSource.getCount();
        invalidate();
    }

    /**
     * Set the suffix
     *
     * @param suffix suffix
     */
    public void setSuffix(String suffix) {
        mSuffix = suffix;
        invalidate();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Return the actual position of the mSelected data
     *
     * @return the actual position corresponding to data, it is impossible be out of range
     */
    public int getRealPosition() {
        return processPosition(mPosition);
    }

    public String getSelectData() {
        // Empty data returns an empty string instead of calling the source.
        return mDataSize <= 0 ? "" : getItemText(mPosition);
    }

    public void setPosition(int position) {
        // Jumps without animation and drops any sub-slot offset; the listener is notified even
        // when the position is unchanged.
        if (position != mPosition) {
            mPosition = position;
            mScrollY = mSpaceHeight * position;
            mItemOffsetY = 0;
            invalidate();
        }
        noticeItemChange();
    }

    /**
     * smooth scroll to Position
     *
     * @param position
     */
    public void smoothScrollToPosition(int position) {
        // Without looping, targets outside [0, mDataSize) are ignored.
        if (position != mPosition && (isLoop || position >= 0 && position < mDataSize)) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            int deltaPosition = position - mPosition;
            // The current offset is subtracted so the animation ends exactly on the target slot:
            // with 80 px slots at position 3 and offset 10, moving to 4 scrolls 80 - 10 = 70 px
            // and lands at 320.
            float deltaY = mSpaceHeight * deltaPosition - mItemOffsetY;
            mScroller.startScroll(0, (int) mScrollY, 0, (int) deltaY);
            invalidate();
        }
    }

    public void setItemChangListener(ItemChangeListener l) {
        this.mItemChangeListener = l;
        // Reports the current item right away so a new listener starts in sync.
        noticeItemChange();
    }

    private int dp2px(float dp) {
        // Scales by Config.DENSITY; adding 0.5 before truncating rounds positive results to the
        // nearest pixel.
        return (int) (Config.DENSITY * dp + 0.5f);
    }

    /**
     * Interpolates between two colors
     *
     * @param fraction   interpolation progress, 0 gives the start color, 1 the end color
     * @param startValue color start
     * @param endValue   color end
     * @return color
     */
    public int evaluateColor(float fraction, int startValue, int endValue) {
        // Each ARGB channel is interpolated separately and truncated toward zero. Example:
        // fraction 0.5 from a red of 0x66 (102) to 0x1a (26) gives 102 + (int)(-38) = 64.
        int startInt = startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = (startInt) & 0xff;

        int endInt = endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = (endInt) & 0xff;

        //noinspection UnnecessaryLocalVariable
        int rgb = (int) ((startA + (int) (fraction * (endA - startA))) << 24) |
                (int) ((startR + (int) (fraction * (endR - startR))) << 16) |
                (int) ((startG + (int) (fraction * (endG - startG))) << 8) |
                (int) ((startB + (int) (fraction * (endB - startB))));

        return rgb;
    }

    /**
     * Data source
     */
    public interface DataSource {
        /**
         * Positions passed in from the view are already wrapped into [0, getCount()).
         */
        String getItem(int position);

        int getCount();
    }

    /**
     * Location changed listener
     */
    public interface ItemChangeListener {
        /**
         * Called when location changed
         *
         * @param position The current location
         * @param item      Current data
         */
        void onItemChange(int position, String item);
    }

    /**
     * Drawing Space
     */
    public class Space {
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int width;
        public int height;
        public int centerX;
        public int centerY;
        public float baseline;

        public void set(int left, int top, int right, int bottom, int width, int height, int centerX, int centerY) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.width = width;
            this.height = height;
            this.centerX = centerX;
            this.centerY = centerY;
        }


    }

    /**
     * Default data source
     */
    private class DefaultDataSource implements DataSource {
        /**
         * Keeps the caller's array; getItem indexes it directly.
         */
        String[] mData;

        public DefaultDataSource(String[] arr) {
            mData = arr;
        }

        @Override
        public String getItem(int position) {
            return mData[position];
        }

        @Override
        public int getCount() {
            return mData.length;
        }
    }
}
