/*
 * Draws a vertical, optionally looping wheel of text items and lets the user drag, fling or tap to
 * move a centered selection. Touch gestures and the OverScroller add to a pending distance in
 * mDistanceY, and each onDraw consumes it in calculatePosition, which advances mScrollY, derives
 * the current position and the offset within a row, and then draws the rows around the center
 * scaled and tinted by that offset. Row geometry, the edge fade gradient and the scroll base are
 * rebuilt lazily in reCompute whenever isConfigChange is set, so setters that affect layout only
 * set that flag and invalidate. When scrolling stops, centerSpace snaps to the nearest row, and
 * listeners are told when the row index changes. Items come from a DataSource, either a string
 * array or a generated list of multiples of five.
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

import java.util.ArrayList;

public class WeightPicker extends View {

    /**
     * Number of rows drawn above and below the center row; with 1 the view shows three rows.
     */
    public static final int DEFAULT_PREVIEW_COUNT = 1;
    public static final int DEFAULT_PREVIEW_COLOR = 0xff666666;

    /**
     * Scale applied to the center text when it sits exactly in the center row; it falls linearly
     * toward 1 as the text moves a full row away.
     */
    public static final float DEFAULT_CENTER_TXT_SCALE = 1.4f;
    public static final int DEFAULT_CENTER_COLOR = 0xff1aa187;


    public static final int DEFAULT_TXT_SIZE = 15;

    /**
     * Sizes in dp used when the layout asks for wrap_content; init converts them to pixels.
     */
    public static final int DEFAULT_HEIGHT = 200;
    public static final int DEFAULT_WIDTH = 100;

    /**
     * Semi-transparent fill for the press highlight on one side of the center row.
     */
    public static final int DEFAULT_SLIDE_PRESS_COLOR = 0x44888888;
    public static final int DEFAULT_SLIDE_BLUR_COLOR = 0xffffffff;


    public static final int DEFAULT_UNIT_TXT_SIZE = 12;
    /**
     * Horizontal distance in dp from the view center to the center of the unit text.
     */
    public static final int DEFAULT_UNIT_OFFSET = 25;
    public static final int DEFAULT_UNIT_TXT_COLOR = DEFAULT_CENTER_COLOR;


    private int mCenterTxtColor;
    private float mCenterTxtScale;
    private String mUnit;
    private int mUnitOffset;
    private int mUnitTextSize;
    private int mUnitColor;
    private int mTxtSize;
    private int mPreviewColor;
    /**
     * Kept equal to mCenterTxtScale - 1 so drawing can compute (1 - fraction) * mXScale + 1
     * directly.
     */
    private float mXScale;

    /**
     * Cached item count of the current source; at zero nothing is drawn and processPosition leaves
     * positions unchanged.
     */
    private int mDataSize;
    private int mDefaultHeight;
    private int mDefaultWidth;

    /**
     * Row slots built by reCompute: mSpaceCount rows with the selection in slot mCenterIndex.
     */
    private int mSpaceCount;
    private int mCenterIndex;
    /**
     * Set in onSizeChanged and used only to place the unit text.
     */
    private int mCenterX;
    private int mSpaceHeight;
    private int mHalfSpaceHeight;
    private Space[] mSpace;

    /**
     * Labels generated by setMaxAndSelectVal and read at call time by DataSourceImpl.
     */
    private ArrayList<String> opts;
    private Point mSize = new Point();
    private Point mHalfSize = new Point();

    /**
     * Total scroll in pixels; position p is aligned when mScrollY equals p * mSpaceHeight. In loop
     * mode it can go negative or past the data length.
     */
    private float mScrollY;
    /**
     * Scroll not yet applied: gestures and computeScroll add to it, and calculatePosition applies
     * it and resets it to zero on the next draw.
     */
    private float mDistanceY;
    private OverScroller mScroller;
    private GestureDetector mDetector;


    private int mPreviewCount;
    private int mSlideBlurColor;
    private int mSlidePressColor;
    /**
     * When 1, the press highlight is rotated to the area below the center row; any other value
     * keeps it above.
     */
    private int mPressSlide;

    /**
     * When true, the next onDraw runs reCompute first; init, onSizeChanged and geometry or
     * gradient setters set it.
     */
    private boolean isConfigChange;
    private boolean isSlideBlurEnable = true;
    /**
     * Shows the press highlight for a single frame; drawItemPressStatis clears it after drawing.
     */
    private boolean isSlideTabUp;
    private boolean isLoop = true;
    private boolean isPressStatus;
    /**
     * True from onDown until up or cancel, which stops computeScroll from snapping while a finger
     * is down.
     */
    private boolean isTouch;

    /**
     * Baseline that centers the unit text in the whole view height, not in a row.
     */
    private float mUnitBaseLine;
    /**
     * Pixels the content is past the aligned current row; in loop mode it has the sign of
     * mScrollY, and drawing shifts the canvas by its negative.
     */
    private float mItemOffsetY;
    private TextPaint mUnitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mHightLightTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mNormalTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Paint mSlideBlur = new Paint();
    private Paint mPressStatus = new Paint();

    /**
     * Raw index of the center row; in loop mode it is unbounded and processPosition maps it into
     * the data range.
     */
    private int mPosition = 0;
    private DataSource mDataSource;
    private String mSuffix;
    private ItemChangeListener mItemChangeListener;

    public WeightPicker(Context context) {
        super(context);
        init();
    }

    public WeightPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeightPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Converts the dp defaults to pixels and sets up the paints before any measure or draw; the
     * text paints center on x so rows draw at each slot's centerX.
     */
    private void init() {
        mDefaultWidth = dp2px(DEFAULT_WIDTH);
        mDefaultHeight = dp2px(DEFAULT_HEIGHT);

        //decorator area
        mUnitOffset = dp2px(DEFAULT_UNIT_OFFSET);
        mUnitColor = DEFAULT_UNIT_TXT_COLOR;
        mUnitTextSize = dp2px(DEFAULT_UNIT_TXT_SIZE);

        // data area
        mTxtSize = dp2px(DEFAULT_TXT_SIZE);
        mCenterTxtColor = DEFAULT_CENTER_COLOR;
        mCenterTxtScale = DEFAULT_CENTER_TXT_SCALE;
        mXScale = mCenterTxtScale - 1;
        mPreviewColor = DEFAULT_PREVIEW_COLOR;
        mPreviewCount = DEFAULT_PREVIEW_COUNT;

        mSlideBlurColor = DEFAULT_SLIDE_BLUR_COLOR;
        mSlidePressColor = DEFAULT_SLIDE_PRESS_COLOR;


        mNormalTxtPaint.setTextAlign(Paint.Align.CENTER);
        mNormalTxtPaint.setTextSize(mTxtSize);
        mNormalTxtPaint.setColor(mPreviewColor);

        // Copies size, alignment and color so the highlight paint differs only by the color
        // drawSpace sets on each draw.
        mHightLightTxtPaint.set(mNormalTxtPaint);

        mPressStatus.setColor(mSlidePressColor);

        mUnitPaint.setTextAlign(Paint.Align.CENTER);
        mUnitPaint.setTextSize(mUnitTextSize);
        mUnitPaint.setColor(mUnitColor);

        mScroller = new OverScroller(getContext());
        // Row slots do not exist until reCompute runs, so the first draw must build them.
        isConfigChange = true;
        mDetector = new GestureDetector(getContext(), mGestureListener);
        // With long press off, a held finger still ends in scroll, fling or tap callbacks.
        mDetector.setIsLongpressEnabled(false);

    }



    @Override
    public void computeScroll() {
        // While the scroller runs, its current y minus mScrollY becomes the pending distance, so
        // the next draw moves mScrollY to the scroller's value: mScrollY 100 and currY 112 give
        // mDistanceY 12.
        if (mScroller.computeScrollOffset()) {
            int scrollY = mScroller.getCurrY();
            mDistanceY = scrollY - mScrollY;
            invalidate();
        } else if (!isTouch && mItemOffsetY != 0) {
            centerSpace();
        }
    }


    /**
     * Geometry of one row slot in view coordinates; baseline is the absolute y that centers text
     * in the slot and is set apart from set().
     */
    public class Space {
        public int right;
        public int left;
        public int top;
        public int bottom;
        public int width;
        public int height;
        public int centerX;
        public int centerY;
        public float baseline;

        public Space() {

        }

        public void set(int l, int t, int r, int b, int w, int h, int cx, int cy) {
            left = l;
            top = t;
            right = r;
            bottom = b;
            width = w;
            height = h;
            centerX = cx;
            centerY = cy;
        }
    }

    /**
     * Splits the height into equal rows by integer division, leaving any remainder pixels at the
     * bottom: a 600 px view with preview count 1 gets three 200 px rows with center index 1.
     */
    private void reCompute() {
        mSpaceCount = mPreviewCount * 2 + 1;
        mCenterIndex = mPreviewCount;
        mSpace = new Space[mSpaceCount];

        //unit baseline
        Paint.FontMetrics ufm = mUnitPaint.getFontMetrics();
        // Font top is negative, so subtracting top and bottom centers the glyph box; the same
        // formula below centers text within one row.
        mUnitBaseLine = (getHeight() - ufm.bottom - ufm.top) / 2.0f;


        //value
        Paint.FontMetrics fm = mNormalTxtPaint.getFontMetrics();
        int spaceHeight = getHeight() / mSpaceCount;
        int spaceWidth = getWidth();
        float baseline = (spaceHeight - fm.bottom - fm.top) / 2.0f;

        int left = 0;
        int top = 0;
        int centerX = spaceWidth / 2;
        int centerY = spaceHeight / 2;

        Space space = null;
        for (int i = 0; i < mSpaceCount; i++) {
            space = new Space();
            space.set(left, top, spaceWidth, top + spaceHeight, spaceWidth, spaceHeight, centerX, top + centerY);
            space.baseline = top + baseline;
            mSpace[i] = space;
            top += spaceHeight;
        }
        mSpaceHeight = spaceHeight;
        mHalfSpaceHeight = spaceHeight / 2;
        // Rebases the scroll onto the current position as an aligned row, since the row height may
        // have changed: position 3 with 200 px rows gives 600.
        mScrollY = mPosition == 0 ? 0 : mPosition * mSpaceHeight;

        // The fade runs from the blur color at y 0 to transparent at one fifth of the height;
        // mSize comes from onSizeChanged, which runs before the first draw.
        LinearGradient shader = new LinearGradient(0, 0, 0, mSize.y / 5, mSlideBlurColor, 0x00ffffff, Shader.TileMode.CLAMP);
        mSlideBlur.setShader(shader);

        noticeItemChange();
    }

    private void noticeItemChange() {
        // Reports only when a source with items and a listener both exist, passing the position
        // wrapped into the data range and the text without suffix.
        if (mDataSource != null && mDataSource.getCount() > 0 && mItemChangeListener != null) {
            mItemChangeListener.onItemChange(processPosition(mPosition), getItemText(mPosition));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only stores sizes; row geometry is rebuilt on the next onDraw through isConfigChange.
        mCenterX = w / 2;
        mSize.set(w, h);
        mHalfSize.set(w / 2, h / 2);
        isConfigChange = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content takes the dp default, match_parent takes the spec size, and a fixed size
        // takes the spec size only when the mode is EXACTLY, else the params value.
        int width;
        int height;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params both dimensions fall back to the defaults.
        if (params == null) {
            //make default
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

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
     * 计算逻辑位置
     */
    public int processPosition(int position) {
        // Wraps any integer into 0 to mDataSize - 1; with no data the position is returned
        // unchanged.
        if (mDataSize > 0) {
            //计算真实的位置
            if (position < 0) {
                // Java division truncates toward zero, so c is taken one step more negative to
                // make the value non-negative before the remainder: size 5 and position -7 give c
                // = -2 and (-7 + 10) % 5 = 3, while -5 gives 0.
                int c = (position / mDataSize) - 1;
                position = (position - c * mDataSize) % mDataSize;
            } else {
                position = position % mDataSize;
            }
        }
        return (position);
    }

    private String getItemText(int position) {
        // Needs a non-null source; callers check mDataSize or the source first.
        return mDataSource.getItem(processPosition(position));
    }

    /**
     * item text with the suffix appended, if any
     */
    private String getItem(int position) {
        // Used only for drawing; listeners and getSelectData get the text without the suffix.
        return mSuffix == null ? getItemText(position) : (getItemText(position) + mSuffix);
    }

    /**
     * Apply the pending scroll distance and update the current position and item offset
     */
    private void calculatePosition() {
        // In loop mode the whole distance is applied, the index truncates toward zero and the
        // offset keeps the sign of mScrollY: with 50 px rows, mScrollY -70 gives position -1 and
        // offset -20.
        int oldPosition = mPosition;
        if (isLoop) {
            mScrollY += mDistanceY;
            mItemOffsetY = mScrollY % mSpaceHeight;
            mPosition = (int) (mScrollY / mSpaceHeight);
        } else {

            // Without looping the full move is accepted only while the truncated index stays
            // inside the data; truncation maps anything above -mSpaceHeight to 0, so nearly one
            // row past either end is taken undamped.
            float tryScroll = mScrollY + mDistanceY;
            int trySkipPosition = (int) (tryScroll / mSpaceHeight);
            if (trySkipPosition < 0) {
                mPosition = 0;
                //over scroll status
                float offset = mDistanceY * ((float) (mSize.y - Math.abs(mScrollY)) / mSize.y) * 0.2f;
                mScrollY += offset;
                mItemOffsetY += offset;
            } else if (trySkipPosition >= mDataSize) {
                mPosition = mDataSize - 1;
                //over scroll status
                float offset = mDistanceY * ((float) (mSize.y - Math.abs(mScrollY - mSpaceHeight * (mDataSize - 1))) / mSize.y) * 0.2f;
                mScrollY += offset;
                mItemOffsetY += offset;
            } else {
                mPosition = trySkipPosition;
                mScrollY = tryScroll;
                mItemOffsetY = mScrollY % mSpaceHeight;
            }
        }

        // Listeners fire only when the row index changes, not for pixel moves within a row.
        if (oldPosition != mPosition && mItemChangeListener != null) {
            noticeItemChange();
        }


        // The view's tag must hold an Integer; a missing or other-typed tag fails at the cast or
        // the unboxing.
        if (oldPosition != mPosition && selectChangeListener != null) {
            selectChangeListener.onChange((Integer) getTag(),mDataSource.getItem(getRealPosition()));
        }

        // Resetting the pending distance makes each gesture delta apply exactly once.
        mDistanceY = 0;
    }

    private void drawText(Canvas canvas) {
        // Scroll state only advances here, so scrolling progresses one draw at a time.
        if (mDataSize > 0) {
            calculatePosition();
            canvas.save();
            // Shifting the canvas by the offset slides all rows together while the slot geometry
            // stays fixed.
            canvas.translate(0, -mItemOffsetY);
            float scale;
            float persent;
            float deltaY;
            String txt;
            Space s = mSpace[mCenterIndex];
            //cal center item
            persent = Math.abs(mItemOffsetY) / mSpaceHeight;
            scale = (1 - persent) * mXScale + 1;
            txt = getItem(mPosition);
            drawSpace(canvas, s, txt, scale, persent);

            for (int i = 1; i <= mCenterIndex; i++) {
                //cal previous item
                int upPosition = mPosition - i;
                // Without looping, slots before the first item or after the last stay empty.
                if (isLoop || (upPosition >= 0)) {
                    s = mSpace[mCenterIndex - i];
                    // Distance of this row from the center slot after the shift, i rows plus the
                    // offset: with 50 px rows and offset -20 the row above is 30 px away, persent
                    // 0.6, scale 0.4 * 0.4 + 1 = 1.16. Rows more than a row away get scale 0 and
                    // draw plainly.
                    deltaY = mSpace[mCenterIndex].top - (s.top - mItemOffsetY);
                    persent = deltaY / mSpaceHeight;
                    scale = (deltaY > mSpaceHeight ? 0 : (1 - persent) * mXScale + 1);
                    txt = getItem(upPosition);
                    drawSpace(canvas, s, txt, scale, persent);
                }

                //cal next item
                int downPositon = mPosition + i;
                if (isLoop || (downPositon < mDataSize)) {
                    s = mSpace[mCenterIndex + i];
                    // Mirror of the row-above case: i rows minus the offset, so a positive offset
                    // pulls the next row toward the center.
                    deltaY = s.top - mItemOffsetY - mSpace[mCenterIndex].top;
                    persent = deltaY / mSpaceHeight;
                    scale = (deltaY > mSpaceHeight ? 0 : (1 - persent) * mXScale + 1);
                    txt = getItem(downPositon);
                    drawSpace(canvas, s, txt, scale, persent);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Draw the text of one space, scaled and colored when scale is at least 1
     */
    private void drawSpace(Canvas canvas, Space space, String txt, float scale, float persent) {
        // Scale 0 or anything below 1 selects the unscaled preview paint; at 1 or more the color
        // blends from preview toward center by 1 - persent, so an exactly centered row is fully
        // center-colored.
        if (scale >= 1) {
            mHightLightTxtPaint.setColor(evaluateColor(1 - persent, mPreviewColor, mCenterTxtColor));
            canvas.save();
            // At exactly 1, a row one full row away, no canvas scale is applied.
            if (scale > 1) {
                canvas.scale(scale, scale, space.centerX, space.centerY);
            }
            canvas.drawText(txt, space.centerX, space.baseline, mHightLightTxtPaint);
            canvas.restore();
        } else {
            canvas.drawText(txt, space.centerX, space.baseline, mNormalTxtPaint);
        }
    }

    private void drawSlideBlur(Canvas canvas) {
        // The gradient fills only the top fifth; drawing the same rect rotated 180 degrees about
        // the center puts the mirrored fade on the bottom edge.
        if (isSlideBlurEnable) {
            canvas.drawRect(0, 0, mSize.x, mSize.y, mSlideBlur);
            canvas.save();
            canvas.rotate(180, mHalfSize.x, mHalfSize.y);
            canvas.drawRect(0, 0, mSize.x, mSize.y, mSlideBlur);
            canvas.restore();
        }
    }

    private void drawItemPressStatis(Canvas canvas) {
        // Fills from the top edge to the center row's top, or the same area below it when rotated;
        // it runs after drawText restored the canvas, so it uses the unshifted slots.
        if (isPressStatus || isSlideTabUp) {
            canvas.save();
            if (mPressSlide == 1) {
                canvas.rotate(180, mHalfSize.x, mHalfSize.y);
            }
            Space mid = mSpace[mCenterIndex];
            canvas.drawRect(0, 0, mSize.x, mid.top, mPressStatus);
            canvas.restore();
            isSlideTabUp = false;
        }
    }

    private void drawUnit(Canvas canvas) {
        if (mUnit != null) {
            // Placed right of the value by mUnitOffset from the view's center.
            canvas.drawText(mUnit, mCenterX + mUnitOffset, mUnitBaseLine, mUnitPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order puts rows first, then the press fill, the edge fade over both and the unit
        // text on top.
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
        // Overscroll exists only without looping: a negative scroll at position 0, or a positive
        // offset at the last row.
        return !isLoop ? ((mPosition <= 0 && mScrollY < 0) || (mPosition >= mDataSize - 1 && mItemOffsetY > 0)) : false;
    }


    /**
     * reach the nearest Y delta
     */
    public void centerSpace() {
        // Offsets over a full row only come from damped overscroll and are undone entirely.
        // Otherwise, past half a row the scroller finishes the move to the next row in the
        // offset's direction unless overscrolled; at half or less it returns to the current row.
        float over = Math.abs(mItemOffsetY);
        if (over > mSpaceHeight) {
            mScroller.startScroll(0, (int) mScrollY, 0, (int) -mItemOffsetY);
            invalidate();
        } else {
            if (over > mHalfSpaceHeight) {
                if (!isOverScroll()) {
                    float f = mSpaceHeight - over;
                    // The offset has the sign of mScrollY, so this direction matches it: with 50
                    // px rows, mScrollY 130 has offset 30 and scrolls +20 to 150.
                    int direction = mScrollY > 0 ? 1 : -1;
                    int distance = (int) (direction * f);
                    mScroller.startScroll(0, (int) mScrollY, 0, distance);
                    invalidate();
                    return;
                }
            }
            mScroller.startScroll(0, (int) mScrollY, 0, (int) -mItemOffsetY);
            invalidate();
        }
    }

    private void onDownSigleTabUp() {
        // A tap below the center row advances one row; a tap above calls the method below to step
        // back one.
        smoothScrollToPosition(mPosition + 1);
    }

    private void onUpSingleTabUp() {
        smoothScrollToPosition(mPosition - 1);
    }

    /**
     * Return values reach onTouchEvent: onScroll returns false, so a release after a drag without
     * fling snaps there, while fling and tap return true and leave the snap to computeScroll after
     * the animation.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A new drag stops a running fling or snap so its remaining distance is not added on
            // top.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            // GestureDetector's distanceY is positive when the finger moves up, which raises
            // mScrollY and moves toward later items.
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
            // A release while overscrolled snaps back instead of flinging further.
            if (isOverScroll()) {
                //scroll to the correct position
                centerSpace();
            } else {
                int minVal = Integer.MIN_VALUE;
                int maxVal = Integer.MAX_VALUE;
                // Without looping only the side the fling heads toward is bounded: a downward
                // fling stops at 0, an upward one at the last aligned row. The velocity is negated
                // to turn finger direction into scroll direction, and overY allows one row of
                // overshoot.
                if (!isLoop) {
                    if (velocityY > 0) {
                        minVal = 0;
                    } else {
                        maxVal = mSpaceHeight * (mDataSize - 1);
                    }
                }
                mScroller.fling(0, (int) mScrollY, 0, (int) -velocityY, 0, 0, minVal, maxVal, 0, mSpaceHeight);
                invalidate();
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Resting a finger on the view stops a running fling.
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            float y = e.getY();
            // Relies on mSpace, which exists only after the first draw.
            Space s = mSpace[mCenterIndex];
            if (y < s.top) {
                onUpSingleTabUp();
            } else if (y > s.bottom) {
                onDownSigleTabUp();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true is needed for GestureDetector to report the later scroll, fling and
            // tap events.
            isTouch = true;
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed; on up or cancel, a gesture the detector did not handle is
        // snapped to the nearest row.
        boolean handle = mDetector.onTouchEvent(event);
        int Action = event.getAction();
        if (Action == MotionEvent.ACTION_UP || Action == MotionEvent.ACTION_CANCEL) {
            if (!handle) {
                centerSpace();
            }
            isTouch = false;
            isPressStatus = false;
        }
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
        // No invalidate here, so the new color shows on the next draw.
        mUnitColor = color;
        mUnitPaint.setColor(mUnitColor);
    }

    public void setUnitTextSize(int ts) {
        // The unit baseline is computed only in reCompute, so it follows the new size the next
        // time isConfigChange is set.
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
        // The shader is built in reCompute, so the color takes effect only through isConfigChange.
        isConfigChange = true;
        invalidate();
    }


    public void setPreviewCount(int count) {
        // Changes the slot count; reCompute rebuilds the slots and rebases the scroll.
        mPreviewCount = count;
        isConfigChange = true;
        invalidate();
    }

    public void setTextSize(int spValue) {
        // Converted with dp2px for both text paints; the row baseline depends on font metrics,
        // hence the recompute.
        mTxtSize = dp2px(spValue);
        mNormalTxtPaint.setTextSize(mTxtSize);
        mHightLightTxtPaint.setTextSize(mTxtSize);
        isConfigChange = true;
        invalidate();
    }

    public void setCenterTextColor(int color) {
        // Read by drawSpace on each draw, so no paint update is needed.
        mCenterTxtColor = color;
        invalidate();
    }

    public void setPreviewTextColor(int color) {
        mPreviewColor = color;
        mNormalTxtPaint.setColor(mPreviewColor);
        invalidate();
    }


    public void setCenterTxtScale(float scale) {
        mCenterTxtScale = scale;
        // A scale below 1 makes mXScale negative, so even the center row falls under 1 and uses
        // the plain paint.
        mXScale = mCenterTxtScale - 1;
        invalidate();
    }

    /**
     * set up cycle scroll
     */
    public void setSupportLoop(boolean support) {
        // Only the flag changes; mPosition and mScrollY keep their values.
        isLoop = support;
        invalidate();
    }

    /**
     * set up the data as a string array
     */
    public void setDataSet(String[] data) {
        // A null array becomes an empty source, giving mDataSize 0 so nothing draws.
        String[] ss = data == null ? new String[0] : data;
        setDataSource(new DefaultDataSource(ss));
    }

    public void setDataSource(DataSource data) {
        // Folds a looped position into the current data range before the swap, so -1 with five
        // items becomes 4; the listener, if set, is notified against the old source.
        setPosition(getRealPosition());
        mDataSource = data;
        mDataSize = mDataSource.getCount();
        invalidate();
    }

    /**
     * set up the suffix appended to each item
     */
    public void setSuffix(String suffix) {
        mSuffix = suffix;
        invalidate();
    }

    /**
     * return the raw position, which may lie outside the data length; use getRealPosition()
     * for the position within the data
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * return position to display
     */
    public int getRealPosition() {
        return processPosition(mPosition);
    }

    /**
     * return the current value, or an empty string without data
     */
    public String getSelectData() {
        return mDataSize <= 0? "" : getItemText(mPosition);
    }

    /**
     * scroll immediately to the specified position
     */
    public void setPosition(int position) {
        // Jumps without animation by setting the scroll to the aligned row; the listener is
        // notified even when the position is unchanged.
        if (position != mPosition) {
            mPosition = position;
            // Before reCompute runs mSpaceHeight is 0, so this gives 0 and reCompute later rebases
            // the scroll from mPosition.
            mScrollY = mSpaceHeight * position;
            mItemOffsetY = 0;
            invalidate();
        }
        noticeItemChange();
    }

    /**
     * scroll to the specified position with animation
     */
    public void smoothScrollToPosition(int postion) {
        //check position
        if (postion != mPosition && (isLoop || (postion >= 0 && postion < mDataSize))) {
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            //计算平滑滑动的距离
            int deltaPosition = postion - mPosition;
            // Targets outside the data are ignored unless looping. Subtracting the current offset
            // lands exactly on the target: from position 2 with offset 10 and 50 px rows, target 4
            // scrolls 90 px, from 110 to 200.
            float deltaY = mSpaceHeight * deltaPosition - mItemOffsetY;
            mScroller.startScroll(0, (int) mScrollY, 0, (int) deltaY);
            invalidate();
        }
    }

    public void setItemChangListener(ItemChangeListener l) {
        mItemChangeListener = l;
        // Notifies at once so a new listener learns the current item.
        noticeItemChange();
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncating rounds positive values to nearest: with DENSITY 2, 15 dp
        // gives (int) 30.5 = 30.
        return (int) (Config.DENSITY * dp + 0.5f);
    }

    /**
     * Interpolate each ARGB channel between the two colors
     */
    public int evaluateColor(float fraction, int startValue, int endValue) {
        int startA = (startValue >>> 24);
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;

        int endA = (endValue >>> 24);
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;

        // The alpha is shifted unsigned, so it stays within 0..255. Between 0xff666666 and
        // 0xff1aa187 at 0.5, red is 102 + (int)(0.5 * -76) = 64.
        return (int) (startA + (int) (fraction * (endA - startA))) << 24 |
                (int) (startR + (int) (fraction * (endR - startR))) << 16 |
                (int) (startG + (int) (fraction * (endG - startG))) << 8 |
                (int) (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Wraps the given array; positions must be in range, which processPosition ensures for the
     * picker's own calls.
     */
    private class DefaultDataSource implements DataSource {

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

    /**
     * weight picker data source provides
     *
     * @see DefaultDataSource
     */
    public interface DataSource {

        String getItem(int position);

        int getCount();
    }

    /**
     * Receives the wrapped position and the item text without suffix.
     */
    public interface ItemChangeListener {
        void onItemChange(int position, String item);
    }

    private int maxVal = 100;

    public void setMaxAndSelectVal(int maxVal, int selectVal) {
        // Labels run 0, 5, 10 and so on up to the largest multiple of five not above maxVal, so 23
        // gives 0 to 20; the selection maps by integer division, so 17 selects position 3, label
        // 15.
        this.maxVal = maxVal;
        int total = maxVal / 5;
        total += 1;
        opts = new ArrayList<String>();
        opts.add(String.valueOf(0));
        for (int i = 1; i < total; i++) {
            opts.add(String.valueOf(i * 5));
        }
        setData();

        int defaultPosition = selectVal/5;
        setPosition(defaultPosition);

    }

    private void setData() {
        // Takes the wrapped position under the old data before swapping in the opts-backed source,
        // then restores it.
        int position = getRealPosition();
        mDataSource = new DataSourceImpl();
        mDataSize = mDataSource.getCount();
        setPosition(position);
        invalidate();
    }

    private class DataSourceImpl implements DataSource {

        @Override
        public String getItem(int position) {
            // Reads opts at call time, so the source follows whatever list is current.
            return opts.get(position);
        }

        @Override
        public int getCount() {
            return opts.size();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The request lasts for the whole gesture, so a scrolling parent cannot take over the
        // vertical drag.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //通知父控件，由子控件处理，不拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    public void setSelectChangeListener(OnSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    /**
     * Called from calculatePosition with the view's tag and the wrapped item text whenever the row
     * index changes.
     */
    private OnSelectChangeListener  selectChangeListener;

    public interface OnSelectChangeListener{

        public void onChange(int tag, String data);
    }
}
