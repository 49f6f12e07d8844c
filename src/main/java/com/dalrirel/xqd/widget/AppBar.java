/*
 * Title bar inflated from XML, driven by child views looked up by id: a title text, a content row,
 * a back button, and a right-side slot that holds either an image or a text button.
 * onFinishInflate caches the title view. When StatusBarUtils reports a translucent status bar, it
 * also pins the content row to a fixed height. The setSupport methods toggle the back button and
 * switch the right slot between image and text, each hiding the other. setTitle writes to the
 * cached title view.
 */
package com.dalrirel.xqd.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrirel.base.config.Config;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.utils.StatusBarUtils;

public class AppBar extends LinearLayout {
    private TextView mTitleView;
    private Bitmap mBackgroup;

    public AppBar(Context context) {
        super(context);
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mTitleView is assigned only here, so both setTitle overloads require the bar to have
        // been inflated with a child of id title.
        mTitleView = (TextView) findViewById(R.id.title);
        // 状态栏透明时固定内容区域高度
        if (!isInEditMode() && StatusBarUtils.isSupport && StatusBarUtils.isSupportStatusBarTrance) {
            ViewGroup appBarContentLayout = (ViewGroup) findViewById(R.id.appbar_content);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) appBarContentLayout.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            // 47 dp converted with Config.DENSITY; at density 3 this gives 141 pixels, truncated
            // by the int cast.
            params.height = (int) (47 * Config.DENSITY);
            appBarContentLayout.setLayoutParams(params);
        }
    }

    public void setSupportBack(boolean isSupport) {
        if (isSupport) {
            View back = findViewById(R.id.back);
            back.setVisibility(VISIBLE);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) getContext()).onBackPressed();
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the back button's space, so the title does not
            // shift when back is turned off.
            findViewById(R.id.back).setVisibility(INVISIBLE);
        }
    }

    public void setSupportRightImg(boolean isSupport, int resid, OnClickListener l) {
        if (isSupport) {
            // The right image and right text share one slot; showing one hides the other as GONE.
            findViewById(R.id.right_txt).setVisibility(View.GONE);
            ImageView rightImgV = (ImageView) findViewById(R.id.right_img);
            rightImgV.setVisibility(VISIBLE);
            rightImgV.setImageResource(resid);
            rightImgV.setOnClickListener(l);
        } else {
            findViewById(R.id.right_img).setVisibility(View.GONE);

        }
    }

    public TextView setSupportRightTxt(boolean isSupport, String str, int color, OnClickListener l) {

        TextView txtV = (TextView) findViewById(R.id.right_txt);
        if (isSupport) {
            // This lookup tolerates a missing view, unlike the direct lookups elsewhere, so a
            // layout without right_img still works here.
            setViewVisibility(R.id.right_img, View.GONE);

            txtV.setVisibility(VISIBLE);
            txtV.setText(str);
            txtV.setTextColor(color);
            txtV.setOnClickListener(l);
        } else {
            txtV.setVisibility(View.GONE);
        }
        // Returned in both branches so callers can style the text view further.
        return txtV;
    }

    private void setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setRightText(String str) {
        TextView rightTxtV = (TextView) findViewById(R.id.right_txt);
        rightTxtV.setText(str);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }
}
