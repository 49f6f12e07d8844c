/*
 * Shows a caller-supplied content view full screen over a tinted shade, animating the shade's
 * color and the content in and out. setContent must come before show or showAsDropDown, since both
 * run prepare, which reads the content's layout params; prepare applies margins, padding and
 * RelativeLayout rules, then configAnima rebuilds the content animators from the measured size.
 * dismiss starts the hide animations, and the window is only removed in mOutListener once the
 * shade fade-out (or the bare mOutAnima timer) ends, after which a pending callback runs once.
 * isAnimaing stays true from each show or dismiss until its listener fires, and while it is true,
 * show and showAsDropDown do nothing.
 */
package com.dalrirel.xqd.base;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.rubbish.SimpleAnimaListener;
import com.dalrirel.xqd.utils.ArgbEvaluator;

public class EQTPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * True only when the static block finds the named LayoutParams class and the SDK is at least
     * M; startShowAnima and startHideAnima test it before tinting the status bar.
     */
    static boolean isMiUiAndroid6Up = false;

    // MIUI on Android 6.0+ gets the shade color applied to the status bar as well
    static {
        try {
            // When the class is absent, Class.forName throws, the exception is caught and the flag
            // stays false.
            Class.forName("android.view.MiuiWindowManager$LayoutParams");
            isMiUiAndroid6Up = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Difference between the decor view height and the configured screen height
    public int HUAWEI_BOTTOM_DELTAY = 0;
    /**
     * Milliseconds used by the shade fades, the status-bar tint, mOutAnima and the translation
     * animators; scale_up uses its own 125 ms.
     */
    private int mDuration = 300;
    /**
     * ARGB black with alpha 0x88, that is 136 of 255 or about 53% opaque.
     */
    private int mShadeColor = 0x88000000;
    private int mLeftMargin;
    private int mRightMargin;
    private int mTopMargin;
    private int mBottomMargin;
    private RelativeLayout mParent;
    private View mContent;
    private boolean isShow;
    private boolean isAnimaing;
    private boolean translationUseScrollAnima;
    private boolean isTouchOutsideDismiss = true;
    private boolean isShowShadeAnima = true;
    private boolean isSupportStatusBarShadeAnima = true;
    private AnimaStyle mAnimaStyle = AnimaStyle.scale_up;
    private ViewGroup mShowParent;
    private int mOffsetX;
    private int mOffsetY;

    /**
     * Each entry is a RelativeLayout rule verb that prepare adds to the content's params; by
     * default the content is centered.
     */
    private int[] mPosition = new int[]{Position.CENTER_IN_PARENT};
    private Context mCtx;
    private ImageView mShadeBg;

    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;

    /**
     * mParent is focusable in touch mode so it receives keys; only the back key's ACTION_UP is
     * consumed, and it starts the animated dismiss.
     */
    private View.OnKeyListener mBackListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean res = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                res = true;
                dismiss();
            }
            return res;
        }
    };

    private Runnable mRun;
    /**
     * Carried by mFadeOut and mOutAnima, so the real PopupWindow removal waits for the hide
     * animation; mRun is cleared after running so a callback fires once.
     */
    private Animator.AnimatorListener mOutListener = new SimpleAnimaListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            EQTPopupWindow.super.dismiss();
            isAnimaing = false;
            if (mRun != null) {
                mRun.run();
                mRun = null;
            }
        }
    };
    private ObjectAnimator mFadeIn;
    private ObjectAnimator mFadeOut;
    /**
     * Attached only to the shade fade-in, so the end of that fade is where a show counts as
     * finished.
     */
    private Animator.AnimatorListener mInListener = new SimpleAnimaListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            isAnimaing = false;
        }
    };

    public EQTPopupWindow(Activity act) {
        // mOutAnima is already built here, because field initializers run before the constructor
        // body whatever their position in the class.
        mOutAnima.setDuration(mDuration);
        mOutAnima.addListener(mOutListener);
        mCtx = act;
        mShadeBg = new ImageView(act);
        mShadeBg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mShadeBg.setOnClickListener(this);
        mParent = new RelativeLayout(act);
        mParent.addView(mShadeBg);
        mParent.setFocusableInTouchMode(true);
        mParent.setOnKeyListener(mBackListener);
        // Default anchor for show; setShowParent replaces it.
        mShowParent = (ViewGroup) act.getWindow().getDecorView();
        // Decor view height minus the configured screen height, e.g. 2340 - 2220 = 120 px; a decor
        // view that is not yet laid out reports height 0, which makes the value negative.
        HUAWEI_BOTTOM_DELTAY = act.getWindow().getDecorView().getHeight() - Config.SCREEN_HEIGHT;
        mBottomMargin = HUAWEI_BOTTOM_DELTAY;
        // super is called because mParent is the window's own content; callers add their view
        // through setContent.
        super.setContentView(mParent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Style 0 turns off the system window animation so only this class's animators run.
        setAnimationStyle(0);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setShadeBackgroupShow(true);
    }

    public View getParent() {
        return mParent;
    }

    public void setClickable(boolean clickable) {
        mParent.setClickable(clickable);
    }

    private void prepare() {
        // addView into mParent gives the content RelativeLayout params, which makes this cast
        // hold.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
        params.leftMargin = mLeftMargin;
        params.topMargin = mTopMargin;
        params.rightMargin = mRightMargin;
        params.bottomMargin = mBottomMargin;
        // The same params object is reused, so rules added on an earlier show stay set alongside
        // the current ones.
        for (int p : mPosition) {
            params.addRule(p);
        }
        mParent.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
        mContent.setLayoutParams(params);
        // Runs on every show; for any style other than none it replaces animators passed to
        // setInAnimator or setOutAnimator.
        configAnima();
    }

    public void setOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    public void setShowParent(View view) {
        mShowParent = (ViewGroup) view;
    }

    /**
     * Margins accumulate: two calls with (0, 10, 0, 10) give top 20 and bottom 20 plus the
     * starting delta.
     */
    public void setContentMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        mLeftMargin += leftMargin;
        mTopMargin += topMargin;
        mRightMargin += rightMargin;
        mBottomMargin += bottomMargin;
    }

    public void setParentPadding(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        mPaddingLeft = paddingLeft;
        mPaddingTop = paddingTop;
        mPaddingRight = paddingRight;
        mPaddingBottom = paddingBottom;
    }

    public void setTranslationUseScrollAnima(boolean translationUseScrollAnima) {
        this.translationUseScrollAnima = translationUseScrollAnima;
    }

    public void show() {
        if (isAnimaing) {
            return;
        }
        // Throws if setContent was never called.
        mContent.requestFocus();
        prepare();
        showAtLocation(mShowParent, Gravity.TOP, mOffsetX, mOffsetY);
        isShow = true;
        // Set before the animations start, so a dismiss during the fade-in goes through stopAnima
        // first.
        isAnimaing = true;
        startShowAnima();
        mParent.setFitsSystemWindows(false);
        mShowParent.setFitsSystemWindows(false);
    }

    @Override
    public void showAsDropDown(View target) {
        if (isAnimaing) {
            return;
        }
        prepare();
        showAsDropDown(target, mOffsetX, mOffsetY);
        startShowAnima();
        isShow = true;
        isAnimaing = true;
    }

    @Override
    public void dismiss() {
        // Cancels the running show animators so they do not fight the hide animators started next.
        if (isAnimaing) {
            stopAnima();
        }
        startHideAnima();
        isShow = false;
        // Stays true until mOutListener runs, which blocks show and showAsDropDown until the
        // window is gone.
        isAnimaing = true;
        setClickable(false);
    }

    /**
     * The runnable runs once, after the window has been removed.
     */
    public void dismissWithCallbalck(Runnable runnable) {
        mRun = runnable;
        dismiss();
    }

    /**
     * Removes the window at once with no animations, and does not run mRun.
     */
    public void dismissRightKnow() {
        isShow = false;
        isAnimaing = false;
        super.dismiss();
    }

    public void setShadeBackgroupShow(boolean isShow) {
        isShowShadeAnima = isShow;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setContent(View view) {
        mContent = view;
        mParent.addView(mContent);
    }

    public void setViewPosition(int... position) {
        mPosition = position;
    }

    public void setAnimation(AnimaStyle style) {
        mAnimaStyle = style;
    }

    public void setInAnimator(Animator in) {
        mContentInAnima = in;
    }

    public void setSupportStatusBarShadeAnima(boolean isSupport) {
        isSupportStatusBarShadeAnima = isSupport;
    }

    public void setOutAnimator(Animator out) {
        mContentOutAnima = out;
    }

    public void setTouchOutsideDismiss(boolean isTouchOutsideDismiss) {
        this.isTouchOutsideDismiss = isTouchOutsideDismiss;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startShowAnima() {
        // The fade-in is rebuilt on every show, which adds mInListener to a new animator each
        // time.
        if (isShowShadeAnima) {
            initFadeIn(mShadeBg);
            mFadeIn.start();
        }
        if (mContentInAnima != null) {
            mContentInAnima.start();
        }
        if (isSupportStatusBarShadeAnima && isShowShadeAnima) {
            if (isMiUiAndroid6Up) {
                Window window = ((Activity) mCtx).getWindow();
                // The translucent-status flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
                // added so that the statusBarColor property is drawn; the color then animates from
                // transparent to the shade color.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                ObjectAnimator.ofArgb(window, "statusBarColor", 0, mShadeColor).setDuration(mDuration).start();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startHideAnima() {
        // With the shade on, the fade-out's end triggers removal; without it, mOutAnima serves as
        // a timer of mDuration whose end fires the same listener.
        if (isShowShadeAnima) {
            initFaeOut(mShadeBg);
            mFadeOut.start();
        } else {
            mOutAnima.start();
        }
        if (mContentOutAnima != null) {
            mContentOutAnima.start();
        }
        if (isSupportStatusBarShadeAnima && isShowShadeAnima) {
            if (isMiUiAndroid6Up) {
                Window window = ((Activity) mCtx).getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Animates from whatever status-bar color is current back to fully transparent.
                ObjectAnimator.ofArgb(window, "statusBarColor", window.getStatusBarColor(), 0).setDuration(mDuration).start();
            }
        }
    }

    /**
     * Its 100 to 0 values drive no view; only its end event is used.
     */
    private ValueAnimator mOutAnima = ValueAnimator.ofInt(100, 0);

    private void stopAnima() {
        mShadeBg.clearAnimation();
        if (mFadeIn != null) {
            mFadeIn.cancel();
        }
        if (mContentInAnima != null) {
            mContentInAnima.cancel();
        }
        if (mContentOutAnima != null) {
            mContentOutAnima.cancel();
        }
    }

    /**
     * Subclasses can return another view to animate; by default it is the content.
     */
    protected View getAnimaTarget() {
        return mContent;
    }

    /**
     * The popup is not laid out yet, so the content is measured with AT_MOST the screen size to
     * get the width and height the animators need.
     */
    private void configAnima() {
        if (mAnimaStyle != AnimaStyle.none) {
            DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            int wSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
            int hSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
            mContent.measure(wSpec, hSpec);
            int width = mContent.getMeasuredWidth();
            int height = mContent.getMeasuredHeight();
            switch (mAnimaStyle) {
                case up_to_down:
                    if (translationUseScrollAnima) {
                        // A positive scrollY shifts the drawn children up, e.g. for height 400
                        // they start 400 px up, the in animator moves them 400 to 0 and the out
                        // animator moves them 0 to 400.
                        getAnimaTarget().scrollTo(0, height);
                        ValueAnimator vain = ValueAnimator.ofInt(getAnimaTarget().getScrollY(), 0).setDuration(mDuration);
                        vain.addUpdateListener(mTranslationYContent);
                        setInAnimator(vain);
                        ValueAnimator vaout = ValueAnimator.ofInt(0, height).setDuration(mDuration);
                        vaout.addUpdateListener(mTranslationYContent);
                        setOutAnimator(vaout);
                    } else {
                        // The view starts one full height above its laid-out spot and slides down
                        // to 0; the out animator reverses this.
                        setInAnimator(ObjectAnimator.ofFloat(getAnimaTarget(), "translationY", -height, 0).setDuration(mDuration));
                        setOutAnimator(ObjectAnimator.ofFloat(getAnimaTarget(), "translationY", 0, -height).setDuration(mDuration));
                    }
                    break;
                case down_to_up:
                    if (translationUseScrollAnima) {
                        // This mirrors up_to_down with the opposite sign, so the content enters
                        // from below.
                        getAnimaTarget().scrollTo(0, -height);
                        ValueAnimator vain = ValueAnimator.ofInt(getAnimaTarget().getScrollY(), 0).setDuration(mDuration);
                        vain.addUpdateListener(mTranslationYContent);
                        setInAnimator(vain);
                        ValueAnimator vaout = ValueAnimator.ofInt(0, -height).setDuration(mDuration);
                        vaout.addUpdateListener(mTranslationYContent);
                        setOutAnimator(vaout);
                    } else {
                        setInAnimator(ObjectAnimator.ofFloat(getAnimaTarget(), "translationY", height, 0).setDuration(mDuration));
                        setOutAnimator(ObjectAnimator.ofFloat(getAnimaTarget(), "translationY", 0, height).setDuration(mDuration));
                    }
                    break;
                case scale_up:
                    AnimatorSet in = new AnimatorSet();
                    AnimatorSet out = new AnimatorSet();
                    // Scaling pivots on the center, e.g. width 300 gives pivotX 150, so the 95% to
                    // 100% growth is symmetric.
                    getAnimaTarget().setPivotX(width / 2);
                    getAnimaTarget().setPivotY(height / 2);
                    in.playTogether(
                            ObjectAnimator.ofFloat(getAnimaTarget(), "scaleX", 0.95f, 1),
                            ObjectAnimator.ofFloat(getAnimaTarget(), "scaleY", 0.95f, 1),
                            ObjectAnimator.ofFloat(getAnimaTarget(), "alpha", 0, 1)
                    );
                    out.playTogether(
                            ObjectAnimator.ofFloat(getAnimaTarget(), "scaleX", 1, 0.95f),
                            ObjectAnimator.ofFloat(getAnimaTarget(), "scaleY", 1, 0.95f),
                            ObjectAnimator.ofFloat(getAnimaTarget(), "alpha", 1, 0)
                    );
                    // scale_up is shorter than mDuration, so the content settles before the shade
                    // fade ends.
                    in.setDuration(125);
                    out.setDuration(125);
                    setInAnimator(in);
                    setOutAnimator(out);
                    break;
                default:
                    break;
            }
        }
    }

    private ValueAnimator.AnimatorUpdateListener mTranslationXContent = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            getAnimaTarget().scrollTo(value, 0);
        }
    };
    /**
     * Used by the scroll variants: each int value becomes the animation target's scrollY.
     */
    private ValueAnimator.AnimatorUpdateListener mTranslationYContent = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            getAnimaTarget().scrollTo(0, value);
        }
    };
    private Animator mContentInAnima;
    private Animator mContentOutAnima;

    private void initFadeIn(View target) {
        // The evaluator set next controls how the packed color int is interpolated between
        // transparent and mShadeColor.
        mFadeIn = ObjectAnimator.ofInt(target, "backgroundColor", Color.TRANSPARENT, mShadeColor);
        mFadeIn.setEvaluator(new ArgbEvaluator());
        mFadeIn.setDuration(mDuration);
        mFadeIn.addListener(mInListener);
    }

    private void initFaeOut(View target) {
        mFadeOut = ObjectAnimator.ofInt(target, "backgroundColor", mShadeColor, Color.TRANSPARENT);
        mFadeOut.setEvaluator(new ArgbEvaluator());
        mFadeOut.setDuration(mDuration);
        // Because the fade-out carries mOutListener, the real dismiss waits for it.
        mFadeOut.addListener(mOutListener);
    }

    @Override
    public void onClick(View v) {
        // mShadeBg covers the whole of mParent, so a click on it is a click outside the content.
        if (isTouchOutsideDismiss) {
            dismiss();
        }
    }


    /**
     * These are RelativeLayout rule verbs for setViewPosition; they are plain static ints, not
     * final.
     */
    public static class Position {
        public static int TOP = RelativeLayout.ALIGN_PARENT_TOP;
        public static int LEFT = RelativeLayout.ALIGN_PARENT_LEFT;
        public static int RIGHT = RelativeLayout.ALIGN_PARENT_RIGHT;
        public static int BOTTOM = RelativeLayout.ALIGN_PARENT_BOTTOM;
        public static int CENTER_HORIZONTAL = RelativeLayout.CENTER_HORIZONTAL;
        public static int CENTER_VERTICAL = RelativeLayout.CENTER_VERTICAL;
        public static int CENTER_IN_PARENT = RelativeLayout.CENTER_IN_PARENT;
    }

    /**
     * none makes configAnima build nothing, so animators given through setInAnimator and
     * setOutAnimator stay in use.
     */
    public enum AnimaStyle {
        down_to_up, up_to_down, scale_up, none
    }
}
