/*
 * Drives a placeholder view group that covers the content while a request loads, fails or returns
 * nothing. It registers itself on the request as callback and status listener, shows a loading
 * text on start, hides on success, and on failure shows the error text with a tap that reruns the
 * request or calls a custom click. isSuccess, isEmptySet and the always-visible mode decide which
 * of these updates apply, and child 1 of the target must be a TextView.
 */
package com.dalrirel.xqd.utils.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.RequestCallback;
import com.dalrirel.base.net.RequestController;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.RequestStatusListener;
import com.dalrirel.xqd.R;

import okhttp3.Headers;

public class LayoutHappen implements RequestStatusListener, RequestCallback, View.OnClickListener {

    private HTTP mHttp;
    public SimpleRequest mRequest;

    private Drawable mOriginDrawable;
    private ViewGroup mTarget;
    /**
     * Once a success sets it, it stays set, so later loads and failures leave the placeholder
     * hidden.
     */
    boolean isSuccess = false;

    /**
     * Set by setEmpty and cleared by cancelEmpty; while set, a success does not hide the
     * placeholder and a failure does not replace its text.
     */
    private boolean isEmptySet = false;
    private RequestController mRequestController;
    private String mErrorHit = "数据请求失败，点击重试尝试";
    private View.OnClickListener mTargetClick;

    private boolean isAlwayHide;

    private String alwayHideTxt;

    public LayoutHappen(HTTP http, SimpleRequest request, Activity activity) {
        // Uses the activity's content_empty view as the placeholder.
        this(http, request, (ViewGroup) activity.findViewById(R.id.content_empty));
    }

    public LayoutHappen(HTTP http, SimpleRequest request, ViewGroup target) {
        mTarget = target;
        mHttp = http;
        mRequest = request;
        mRequest.addRequestCallback(this);
        mRequest.setRequestStatusListener(this);
        // Kept so setEmpty can put it back after setAlwaysHidle switched to white.
        mOriginDrawable = mTarget.getBackground();
        mTarget.setClickable(true);
    }

    public HTTP getHttp() {
        return mHttp;
    }

    @Override
    public void onRequestStart() {
        // Applies only before the first success; the placeholder is clickable with no listener, so
        // taps do nothing while loading.
        if (!isSuccess) {
            mTarget.setVisibility(View.VISIBLE);
            mTarget.setOnClickListener(null);
            mTarget.setClickable(true);
            mTarget.setFocusable(true);
            mTarget.setFocusableInTouchMode(true);
            ((TextView) mTarget.getChildAt(1)).setText("数据加载中...");
        }
    }

    public void setErrorHit(String hit) {
        mErrorHit = hit;
    }

    public void setTargetClick(View.OnClickListener l) {
        mTargetClick = l;
    }

    @Override
    public void onRequestComplete() {

    }

    public void cancelEmpty() {
        isEmptySet = false;
        mTarget.setVisibility(View.GONE);
    }

    public void setEmpty(boolean freezeClick, String txt) {
        // Applies only once until cancelEmpty is called; freezeClick turns off the retry tap.
        if (!isEmptySet) {
            mTarget.setBackgroundDrawable(mOriginDrawable);
            isEmptySet = true;
            mTarget.setVisibility(View.VISIBLE);
            if (freezeClick) {
                mTarget.setOnClickListener(null);
                mTarget.setClickable(false);
            } else {
                mTarget.setOnClickListener(this);
            }
            ((TextView) mTarget.getChildAt(1)).setText(txt);
        }
    }

    @Override
    public void onSuccess(Headers headers, Object result, boolean isCache, Object... extra) {
        // In always-visible mode, success and failure both keep the placeholder shown with the
        // fixed text.
        if (isAlwayHide) {
            mTarget.setVisibility(View.VISIBLE);
            if (alwayHideTxt != null)
                ((TextView) mTarget.getChildAt(1)).setText(alwayHideTxt);
        } else {
            isSuccess = true;
            if (!isEmptySet)
                mTarget.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (isAlwayHide) {
            mTarget.setVisibility(View.VISIBLE);
            if (alwayHideTxt != null)
                ((TextView) mTarget.getChildAt(1)).setText(alwayHideTxt);
        } else {
            if (!isSuccess && !isEmptySet) {
                mTarget.setVisibility(View.VISIBLE);
                mTarget.setOnClickListener(this);
                ((TextView) mTarget.getChildAt(1)).setText(mErrorHit);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A custom click takes the place of the default retry.
        if (mTargetClick != null) {
            mTargetClick.onClick(v);
        } else {
            run();
        }
    }

    public LayoutHappen run() {
        // Keeps the controller so onDestory can cancel the running request.
        mRequestController = mHttp.execute(mRequest);
        return this;
    }

    public void setAlwaysHidle(String txt) {
        alwayHideTxt = txt;
        isAlwayHide = true;
        // Turns on always-visible mode at once, with a white background until setEmpty puts the
        // original back.
        mTarget.setBackgroundColor(Color.WHITE);
        mTarget.setVisibility(View.VISIBLE);
        if (alwayHideTxt != null)
            ((TextView) mTarget.getChildAt(1)).setText(alwayHideTxt);
    }

    public void onDestory() {
        if (mRequestController != null) {
            mRequestController.cancel();
        }
    }
}
