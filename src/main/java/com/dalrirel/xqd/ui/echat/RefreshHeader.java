/*
 * Header view for the chat list that requests more content whenever it is drawn. init inflates and
 * measures the header layout at screen width to fix its height and builds a stepped spinning
 * animation. While hasMore is true, each draw calls load, which sets isLoading, calls the
 * listener's onRefresh and starts the spinner; onLoadComplete stops the spinner and clears
 * isLoading 100 ms later through run. A listener must be set before the first draw with hasMore
 * true.
 */
package com.dalrirel.xqd.ui.echat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bm.pulltorefresh.widget.HFLayout;
import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;

/**
 * 聊天界面上部刷新layout
 */
public class RefreshHeader extends HFLayout implements Runnable {

    private RotateAnimation mRotate;
    private ImageView mLoading;
    /**
     * Guards load so repeated draws while a refresh runs do not call onRefresh again.
     */
    private boolean isLoading;
    private RefreshListener mListener;
    /**
     * Starts false, so nothing loads until setHasMore(true) is called.
     */
    private boolean hasMore;

    public RefreshHeader(Context context) {
        super(context);
        init();
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chat_refresh_header, this, false);
        mLoading = (ImageView) view.findViewById(R.id.refresh_img);
        // Measured at exact screen width with unbounded height to learn the layout's natural
        // height before it is attached.
        int heightSpace = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthSpace = View.MeasureSpec.makeMeasureSpec(Config.SCREEN_WIDTH, View.MeasureSpec.EXACTLY);
        view.measure(widthSpace, heightSpace);
        int height = view.getMeasuredHeight();
        setBackgroundColor(0xfff3f3f3);
        addView(view);
        // The measured height is both the current and the origin height, the value
        // resetOrightHeight goes back to.
        setHeight(height);
        setOriginHeight(height);


        mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotate.setDuration(1000);
        mRotate.setRepeatCount(Animation.INFINITE);
        mRotate.setRepeatMode(Animation.RESTART);
        // 将旋转分成12个等分阶梯跳变
        mRotate.setInterpolator(new Interpolator() {
            // Floors progress to multiples of this step: an input of 0.1 gives 1 step, about
            // 0.083, which is 30 degrees of the 360.
            float x = 0.083333336f;

            @Override
            public float getInterpolation(float input) {
                int i = (int) (input / x);
                return i * x;
            }
        });
    }

    public void setRefreshListener(RefreshHeader.RefreshListener l) {
        this.mListener = l;
    }

    /**
     * false collapses the header to height zero, and since load checks hasMore no further refresh
     * is requested.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (hasMore) {
            resetOrightHeight();
        } else {
            setHeight(0);
        }
    }

    /**
     * Drawing is the trigger: as soon as the header is drawn while more content exists, a refresh
     * starts.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        load();
    }

    public void load() {
        if (!isLoading && hasMore) {
            isLoading = true;
            resetOrightHeight();
            // mListener is not null-checked, so it must be set before the first load can run.
            mListener.onRefresh();
            mLoading.startAnimation(mRotate);
        }
    }

    /**
     * isLoading is cleared 100 ms later through run, so a draw right after completion does not
     * fire another refresh at once; the spinner stops immediately.
     */
    public void onLoadComplete() {
        postDelayed(this, 100);
        mLoading.clearAnimation();
    }

    @Override
    public void run() {
        isLoading = false;
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
