/*
 * Draws one day as 24 equal rows, with hour labels in a left column, shades the part of the day
 * already passed, and places schedule views in the right column by their time ranges.
 * addView(ViewBundle[]) turns each TimeRange into a vertical pixel span and uses OverlapArea to
 * count how many bundles share its rows. It then gives each bundle a column slot of that width.
 * onMeasure and onLayout size and place the children from those rectangles. A tap in the right
 * column selects a row, and a second tap on the same row clears it and reports its hours to the
 * ActionClickListener.
 */
package com.bm.calendarview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayModeView extends ViewGroup {
	private static final String[] TIMES = new String[] { "01:00", "02:00",
			"03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00",
			"10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
			"17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00" };
	/**
	 * There is one label baseline and one tip mark per hour boundary from 1 to 23; mCutLines has
	 * one more entry, for the top edges of rows 0 to 23.
	 */
	private float[] mBaseLines = new float[TIMES.length];
	private float[] mCutLines = new float[TIMES.length + 1];
	private float[] mTipsTop = new float[mBaseLines.length];
	private static final int TIME_TXT_SIZE = 11;
	/**
	 * Sizes in dp, multiplied by the display density in init.
	 */
	private static final int LEFT = 45;
	private static final int ITEM_HEIGHT = 70;
	private List<ViewBundle> mViewBundle = new ArrayList<DayModeView.ViewBundle>();

	private int mTimeX;
	private int mItemHeight;
	private int mMargin;
	private int mWidth;
	private int mLeftWidth;
	private int mRightWidth;
	private int mHeight;
	private int mTipsLeft;
	private float mLineWidth;
	private float mAddIcoLeft;
	private float mAddIcoTop;
	private float mTimeCutHeight;
	private float mTimeCutTop;
	private float mOver;
	private float mDownX;
	private float mDownY;
	private TimeOverStatus mTimeOverStatus;
	private OverlapArea overlapArea;

	private Bitmap mTips;
	private Bitmap mSelectBg;
	private Bitmap mAddActiviti;
	private Bitmap mTimeCut;

	private RectF mOverRect;
	private RectF mTimeCutRect;
	private Paint mTextPaint;
	private Paint mPaint;
	private RectF mSelectRect;
	private ActionClickListener mListener;
	
	/**
	 * -1 means no row is selected; otherwise it holds the row index, which is also the hour.
	 */
	private int mCurrentSelect;

	public DayModeView(Context context) {
		super(context);
		init();
	}

	public DayModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DayModeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mOverRect = new RectF();
		mTimeCutRect = new RectF();
		mSelectRect = new RectF();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlapArea = new OverlapArea();
		setWillNotDraw(false);
		mTimeOverStatus = TimeOverStatus.CURRENT;
		mCurrentSelect = -1;
		setClickable(true);

		float density = getResources().getDisplayMetrics().density;

		float timeSize = TIME_TXT_SIZE * density;
		// All horizontal positions come from the full screen width, not the measured width.
		mWidth = getResources().getDisplayMetrics().widthPixels;
		// The cast truncates the density first, so a density of 1.5 gives a 1 px margin and 2.75
		// gives 2.
		mMargin = 1 * (int) density;
		mItemHeight = (int) (ITEM_HEIGHT * density);
		mLeftWidth = (int) (LEFT * density);
		mRightWidth = mWidth - mLeftWidth;
		mTimeX = mLeftWidth / 2;
		// 24 rows; for example, a density of 2 gives 140 px rows and a total height of 3360 px.
		mHeight = mItemHeight * 24;
		mLineWidth = 0.5f * density;
		mLineWidth = mLineWidth < 1 ? 1 : mLineWidth;
		
		// One counter for each pixel row of the content height.
		overlapArea.initWithSize(mHeight);

		mTextPaint.setTextAlign(Align.CENTER);
		mTextPaint.setTextSize(timeSize);
		mTextPaint.setColor(0xff999999);

		mPaint.setStrokeWidth(mLineWidth);

		FontMetricsInt fm = mTextPaint.getFontMetricsInt();
		// Centres the text in a row-high box, then shifts it down half a row, so label i sits on
		// the line between rows i and i+1, which is hour i+1.
		float baseLine = mItemHeight
				- (mItemHeight - (fm.bottom - fm.top)) / 2 - fm.bottom
				+ mItemHeight / 2;
		for (int i = 0; i < mBaseLines.length; i++) {
			mBaseLines[i] = baseLine + i * mItemHeight;
		}
		float top = 0;
		for (int i = 0; i < mCutLines.length; i++) {
			mCutLines[i] = top + i * mItemHeight;
		}
		mTips = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_calendarview_tips);

		// Tip marks are centred on the column divider and on each row line from hour 1 onward.
		mTipsLeft = mLeftWidth - mTips.getWidth() / 2;
		int ttop = (int) (mCutLines[1] - mTips.getHeight() / 2);
		for (int i = 0; i < mTipsTop.length; i++) {
			mTipsTop[i] = ttop + i * mItemHeight;
		}

		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// The current time as a y offset; for example, 14:30 with 140 px rows gives 14*140+70 =
		// 2030. It is only read here, so the shading stays at the construction time.
		mOver = hour * mItemHeight + mItemHeight * (minute / 60f);
		mAddActiviti = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_day_new_activity);
		mSelectBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg_chunk_select);
		mTimeCut = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_calendar_day_time_cut);
		
		mTimeCutHeight = mTimeCut.getHeight();
		mTimeCutTop = mOver - mTimeCut.getHeight() / 2;

		mOverRect.set(mLeftWidth, 0, mWidth, mOver);
		mTimeCutRect.set(mLeftWidth, mTimeCutTop, mWidth, mTimeCutTop
				+ mTimeCutHeight);
	}

	public void clearSelect() {
		mCurrentSelect = -1;
	}
	
	public int findFirstScheduleTop(){
		// Returns Integer.MAX_VALUE when no bundle is placed; the tops include the margin added in
		// addView.
		int top = Integer.MAX_VALUE;
		for(ViewBundle vb : mViewBundle){
			if(vb.mRect.top < top){
				top = vb.mRect.top;
			}
		}
		return top;
	}
	
	public void setActionListener(ActionClickListener listener){
		mListener = listener;
	}

	public void setTimeOverStatus(TimeOverStatus status) {
		mTimeOverStatus = status;
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// performClick gets no coordinates, so the down point is kept for it; returning true keeps
		// the whole gesture in this view.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			mDownX = ev.getX();
			mDownY = ev.getY();
		}
		super.dispatchTouchEvent(ev);
		return true;
	}
	
	@Override
	public boolean performClick() {
		// Taps on the label column are ignored. The row is the down y divided by the row height;
		// for example, y 300 with 140 px rows is row 2.
		if(mDownX > mLeftWidth){
			int index = (int) (mDownY/mItemHeight);
			// The first tap on a row selects it and centres the add icon in it; a second tap on
			// the selected row clears it and reports (index, index+1), such as 2 and 3.
			if(index != mCurrentSelect){
				mCurrentSelect = index;
				int top = index * mItemHeight;
				mSelectRect.set(mLeftWidth, top, mWidth, top + mItemHeight);
				mSelectRect.inset(mMargin, mMargin);
				mAddIcoLeft = (mSelectRect.right + mSelectRect.left)/2 - mAddActiviti.getWidth()/2;
				mAddIcoTop = (mSelectRect.bottom + mSelectRect.top)/2 - mAddActiviti.getHeight()/2;
				invalidate();
			}else{
				mCurrentSelect = -1;
				invalidate();
				if(mListener != null){
					mListener.onClick(index, index+1);
				}
			}
		}
		return true;
	}

	/**
	 * Detaches every child and returns the placed views in placement order, emptying the bundle
	 * list.
	 */
	public View[] removeAllView() {
		removeAllViews();
		int size = mViewBundle.size();
		View[] vs = new View[size];
		for(int i=0; i<size; i++){
			vs[i] = mViewBundle.get(i).mView;
		}
		mViewBundle.clear();
		return vs;
	}

	/**
	 * Appends to target.overlaps every other bundle whose time range intersects the target's,
	 * without clearing the list first.
	 */
	public static void searchViewMaxOverlapCount(ViewBundle[] from, ViewBundle target) {
		int count = from.length;
		for (int i = 0; i < count; i++) {
			ViewBundle vb = from[i];
			if (vb == target) {
				continue;
			} else {
				boolean has = target.mTimeRange.hasIntersection(vb.mTimeRange);
				if (has) {
					target.overlaps.add(vb);
				} else {
					continue;
				}
			}
		}
	}

	public void addView(ViewBundle[] vbs) {
		// Only the row counts restart here; mViewBundle and earlier children stay until
		// removeAllView.
		overlapArea.clear();
		for (ViewBundle vb : vbs) {
			searchViewMaxOverlapCount(vbs, vb);
			TimeRange range = vb.mTimeRange;
			// startTime and endTime are treated as minutes. For example, 9:30 lasting 90 minutes
			// with 140 px rows gives a top of 1330 and a bottom of 1540.
			int top = (int) (range.startHour * mItemHeight +mItemHeight * (range.startMinute / 60f));
			int bottom = (int) (top + range.durationTimeInMinute() / 60f * mItemHeight);

			vb.mRect.top = top + mMargin;
			vb.mRect.bottom = bottom - mMargin;
			// Covers the inset span so each pixel row counts the bundles over it.
			overlapArea.addArea(vb.mRect);
		}
		overlapArea.complete();
		for (ViewBundle vb : vbs) {
			// Reads one pixel below the top edge, after complete has spread each cluster's peak
			// count.
			vb.overlapCount = overlapArea.getTargetAreaOverlapCount(vb.mRect);
		}

		// Bundles are placed in array order, and each takes the lowest slot not used by an
		// overlapping bundle placed earlier. For example, with A from 9 to 11, B from 10 to 12 and
		// C from 11 to 12, all with a count of 2: A takes slot 0, B sees A and takes 1, and C
		// overlaps only B, so it takes 0.
		for (ViewBundle vb : vbs) {
			if (vb.overlapCount > 1) {
				// The right area is split evenly by the count; for example, 990 px with a count of
				// 3 gives 330 px slots.
				int spaceWidth = mRightWidth / vb.overlapCount;
				int spaces[] = new int[vb.overlapCount];
				for (ViewBundle ol : vb.overlaps) {
					if (ol.isAdd) {
						spaces[ol.mAddIndex] = 1;
					}
				}
				for (int i = 0; i < vb.overlapCount; i++) {
					if (spaces[i] != 1) {
						int left = mLeftWidth + i * spaceWidth;
						vb.mAddIndex = i;
						vb.isAdd = true;
						vb.mRect.left = left + mMargin;
						vb.mRect.right = left + spaceWidth - mMargin;
						mViewBundle.add(vb);
						break;
					}
				}
			} else {
				vb.mRect.left = mLeftWidth;
				vb.mRect.right = mWidth;
				vb.isAdd = true;
				mViewBundle.add(vb);
			}
			addView(vb.mView);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Paint order matters: shading, labels, divider and row lines, and the time-cut bitmap
		// come first, then the children, then the selection and tip marks on top of them.
		mPaint.setColor(0xffe9e9e9);
		switch (mTimeOverStatus) {
		case OVER_ALL:
			canvas.drawRect(mLeftWidth, 0, mWidth, mHeight, mPaint);
			break;
		case CURRENT:
			canvas.drawRect(mOverRect, mPaint);
			break;
		case NONE:
		default:
			break;
		}

		for (int i = 0; i < TIMES.length; i++) {
			canvas.drawText(TIMES[i], mTimeX, mBaseLines[i], mTextPaint);
		}
		mPaint.setColor(0xffdddddd);
		canvas.drawLine(mLeftWidth, 0, mLeftWidth, mHeight, mPaint);
		for(int i=0; i<mCutLines.length; i++){
			canvas.drawLine(mLeftWidth, mCutLines[i], mWidth, mCutLines[i], mPaint);
		}

		if(mTimeOverStatus == TimeOverStatus.CURRENT){
			canvas.drawBitmap(mTimeCut, null, mTimeCutRect, mPaint);
		}
		super.dispatchDraw(canvas);

		if(mCurrentSelect != -1){
			mPaint.setColor(0xff9aded0);
			canvas.drawRect(mSelectRect, mPaint);
			// The same shared paint fills and then strokes, so the style is set back to FILL for
			// the next frame's drawing.
			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(0xff1ab394);
			canvas.drawRect(mSelectRect, mPaint);
			mPaint.setStyle(Style.FILL);
			canvas.drawBitmap(mAddActiviti, mAddIcoLeft, mAddIcoTop, mPaint);
		}

		for (int i = 0; i < mTipsTop.length; i++) {
			canvas.drawBitmap(mTips, mTipsLeft, mTipsTop[i], mPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is always the fixed 24-row height, whatever the spec; each placed child is
		// measured to exactly its rectangle.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = mHeight;

		int count = mViewBundle.size();
		for (int i = 0; i < count; i++) {
			ViewBundle vb = mViewBundle.get(i);
			View v = vb.mView;
			v.measure(MeasureSpec.makeMeasureSpec(vb.mRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(vb.mRect.height(), MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = mViewBundle.size();
		for (int i = 0; i < count; i++) {
			ViewBundle vb = mViewBundle.get(i);
			vb.mView.layout(vb.mRect.left, vb.mRect.top, vb.mRect.right, vb.mRect.bottom);
		}
	}

	/**
	 * Pairs a schedule view with its time range and holds what addView works out: its rectangle,
	 * the bundles it overlaps, the spread overlap count, and its slot index once isAdd is set.
	 */
	public static class ViewBundle {
		public boolean isSearched;
		public boolean isAdd;
		public int overlapCount;
		public int mAddIndex;
		public Rect mRect = new Rect();
		public List<ViewBundle> overlaps = new ArrayList<ViewBundle>();
		public View mView;
		public TimeRange mTimeRange;

		public ViewBundle(View view, TimeRange timeRange) {
			this.mView = view;
			this.mTimeRange = timeRange;
		}
	}

	public static class TimeRange {
		public int startHour;
		public int endHour;
		
		public int startMinute;
		public int endMinute;

		public int startTime;
		public int endTime;

		public int durationTimeInMinute() {
			// Worked out once and cached in range, where -1 means not yet worked out.
			if (range == -1) {
				range = endTime - startTime;
			}
			return range;
		}

		public boolean hasIntersection(TimeRange range) {

			// Identical ranges are checked first, so two zero-length ranges at the same time
			// intersect. Ranges that only touch do not intersect; for example, 600–660 and 660–720
			// give false.
			if (range.startTime == startTime && range.endTime == endTime) {
				return true;
			} else if (range.endTime <= startTime || range.startTime >= endTime) {
				return false;
			} else {
				return true;
			}
		}

		public int range = -1;
	}
	
	/**
	 * Holds, for each pixel row, the number of bundle rectangles covering it. addArea fills these
	 * counts and complete then smooths them so the rows of a connected cluster take its larger
	 * counts.
	 */
	private class OverlapArea{
		int length;
		int[] areas;
		
		public void initWithSize(int size){
			areas = new int[size];
			length = size;
		}
		
		public void clear(){
			for(int i=0; i<length; i++){
				areas[i] = 0;
			}
		}
		
		public void addArea(Rect rect){
			// The top is inclusive and the bottom exclusive.
			for(int i=rect.top; i<rect.bottom; i++){
				areas[i] ++; 
			}
		}
		
		public int getTargetAreaOverlapCount(Rect rect){
			return areas[rect.top+1];
		}
		
		public void complete(){
			// For each y whose count is above 1 and differs from the last one spread in its block, raises
			// neighbours in both directions up to a zero cell or a larger count. For example,
			// 1,2,1 becomes 2,2,2.
			int lastSearch = 0;
			for(int i=0; i<length; i++){
				// lastSearch skips rows holding a value just spread, and it resets at each empty
				// row so the next cluster is searched afresh.
				if(areas[i]>1 && areas[i] != lastSearch){
					for(int j=i-1; j>=0 && areas[j] >0 && areas[j]<=areas[i]; j--){
						areas[j] = areas[i];
					}
					for(int j=i+1; j<length && areas[j] >0 && areas[j]<=areas[i]; j++){
						areas[j] = areas[i];
					}
					lastSearch = areas[i];
				} else if(areas[i] == 0){
					lastSearch = 0;
				}
			}
		}
	}
	
	/**
	 * Selects the shading: the whole right column, up to the current time together with the
	 * time-cut bitmap, or none.
	 */
	public static enum TimeOverStatus{
		OVER_ALL, CURRENT, NONE
	}
	
	/**
	 * Receives the tapped row as an hour range; for example, row 9 gives 9 and 10.
	 */
	public interface ActionClickListener{
		void onClick(int startHour, int endHour);
	}
}
