/*
 * Shows photos full screen in a swipeable pager. The opened photo zooms out of its list thumbnail
 * when a recorded Info and a cached image allow it; otherwise a generic slide animation plays. The
 * caller fills the data with setPhotosData before the view is built, and the adapter runs the
 * enter zoom once for the starting page. A click on any page calls hideSelf, which reverses the
 * zoom or plays the generic exit and then removes the fragment. mIndex follows the selected page
 * so that the exit targets the photo on screen.
 */
package com.dalrirel.xqd.ui.echat.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.dalrirel.base.config.URL;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.base.utils.UnitUtils;
import com.dalrirel.base.utils.ViscousFluidInterpolator;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseFragment;
import com.dalrirel.xqd.ui.echat.bean.PhotoInfos;
import com.dalrirel.xqd.utils.StatusBarUtils;
import com.dalrirel.xqd.widget.PhotoBrowseImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览大图
 */
public class PhotosBrowseFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager mPager;
    /**
     * Filled only by setPhotosData, which appends. It must hold at least mIndex+1 items before
     * onCreateView runs.
     */
    private List<PhotoInfos> mPhotots = new ArrayList<>();
    private int mIndex;
    private ImageView mBg;
    private TextView mTv;
    /**
     * Overwritten by every instantiateItem call: true for local files or for a cached remote
     * image. It is read only for the starting page.
     */
    private boolean showAnima = true;
    /**
     * Set once the enter zoom or background reveal has run, so later page instantiations never
     * repeat it.
     */
    private boolean isAnimaShow;
    /**
     * True from the start of either exit path until the fragment is removed.
     */
    private boolean isHideAnima;
    /**
     * Background fades. onCreate gives them PhotoView's zoom duration so that the fade and the
     * zoom end together.
     */
    private AlphaAnimation in = new AlphaAnimation(0, 1);
    private AlphaAnimation out = new AlphaAnimation(1, 0);
    private boolean isReset;

    public PhotosBrowseFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (StatusBarUtils.isSupportStatusBarTrance) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        in.setInterpolator(new ViscousFluidInterpolator());
        in.setDuration(PhotoView.getDefaultAnimaDuring());
        out.setInterpolator(new ViscousFluidInterpolator());
        out.setDuration(PhotoView.getDefaultAnimaDuring());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgm_photos_browse, container, false);
        mBg = (ImageView) view.findViewById(R.id.bg);

        PhotoInfos info = mPhotots.get(mIndex);
        if (info.mInfo == null
                || !IMG.hasImgCache(info.isLoaclFile ? "file://" + info.mPath : URL.getImageUrl(info.mPath))) {
            // 没有记录Info信息或没有图片缓存，直接执行进入动画
            Animation anima = AnimationUtils.loadAnimation(getActivity(), R.anim.act_default_start_in);
            view.startAnimation(anima);
            // Without the zoom, the background is shown at once instead of being faded in by the
            // adapter.
            mBg.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void hideSelf() {

        if (getView() != null) {
            act().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            PhotoInfos info = mPhotots.get(mIndex);
            if (info.mInfo == null
                    || !IMG.hasImgCache(info.isLoaclFile ? "file://" + info.mPath : URL.getImageUrl(info.mPath))) {
                hideWithoutPhotoViewAnima();
                return;
            }
            isHideAnima = true;
            Info currInfo = PhotoView.getImageViewInfo(info.mOriginImg);
            int currViewBottom = PhotoInfos.getViewBottomInList(info.mOriginImg);
            // Falls back when the thumbnail now sits lower than its recorded bottom, or when no
            // position was recorded. For example, recorded 300 and now 450 gives the generic exit,
            // while now 280 keeps the zoom.
            if (currViewBottom > info.mViewBottomInList || info.mViewBottomInList < 0) {
                hideWithoutPhotoViewAnima();
                return;
            }
            getCurrentPhotoView().animaTo(currInfo, null);
            mBg.startAnimation(out);
            // Removal waits the same duration as the zoom and fade, so both finish before the view
            // disappears.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if (view != null) {
                        getView().setVisibility(View.GONE);
                    }

                    act().getFragmentManager()
                            .beginTransaction()
                            .remove(PhotosBrowseFragment.this)
                            .commit();
                    isHideAnima = false;
                }
            }, PhotoView.getDefaultAnimaDuring());
        }

    }

    /**
     * Slides the whole view out and removes the fragment only when the animation ends. isHideAnima
     * stays true in between.
     */
    private void hideWithoutPhotoViewAnima() {
        isHideAnima = true;
        Animation anima = AnimationUtils.loadAnimation(getActivity(), R.anim.act_default_start_out);
        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isHideAnima = false;
                act().getFragmentManager()
                        .beginTransaction()
                        .remove(PhotosBrowseFragment.this)
                        .commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getView().startAnimation(anima);
    }

    /**
     * ViewPager keeps only a few pages as children, in no fixed order, so the page is found by the
     * position stored in its tag. Returns null when that page is not attached.
     */
    private PhotoView getCurrentPhotoView() {
        int size = mPager.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = mPager.getChildAt(i);
            if ((Integer) child.getTag() == mIndex) {
                return (PhotoView) child;
            }
        }
        return null;
    }

    public boolean isInHideAnima() {
        return isHideAnima;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setDestroyResetStatusBar(boolean isReset) {
        this.isReset = isReset;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();
        mTv = (TextView) view.findViewById(R.id.number);
        // The counter is 1-based: index 2 of 5 photos shows 3/5.
        mTv.setText((mIndex + 1) + "/" + mPhotots.size());
        mPager = (ViewPager) view.findViewById(R.id.pager);

        mPager.setPageMargin(UnitUtils.dp2px(20));
        mPager.setAdapter(new PhotosBrowseAdapter());
        mPager.addOnPageChangeListener(mPageChangeListener);
        mPager.setCurrentItem(mIndex);
    }

    /**
     * Appends rather than replaces, so a second call extends the list. The index must be valid in
     * the combined list and becomes the starting page.
     */
    public void setPhotosData(List<PhotoInfos> list, int index) {
        mPhotots.addAll(list);
        mIndex = index;
    }

    @Override
    public void onClick(View v) {
        // 点击之后退出大图浏览
        hideSelf();
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeping mIndex in step lets hideSelf zoom back to the thumbnail of the photo being
            // shown.
            mIndex = position;
            mTv.setText((mIndex + 1) + "/" + mPhotots.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public class PhotosBrowseAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotots.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new view tagged with its position, which getCurrentPhotoView relies
            // on; clicking it ends browsing.
            PhotoView view = new PhotoBrowseImageView(act());
            view.setTag(position);
            view.enable();
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(PhotosBrowseFragment.this);
            PhotoInfos info = mPhotots.get(position);
            // Added before the enter check so that getCurrentPhotoView can already find this page
            // by its tag.
            container.addView(view);
            if (info.isLoaclFile) {
                IMG.displayLocalImage(info.mPath, view);
                showAnima = true;
            } else {
                showAnima = IMG.hasImgCache(URL.getImageUrl(info.mPath));
                IMG.displayImage(info.mPath, view);
            }

            if (mPager.getCurrentItem() == mIndex) {
                // Runs only for the page at mIndex, only when a thumbnail Info exists, and only
                // once. With a cached image the photo zooms from the thumbnail while the
                // background fades in; otherwise the background simply appears.
                if (mPhotots.get(mPager.getCurrentItem()).mInfo != null && !isAnimaShow) {
                    isAnimaShow = true;
                    if (showAnima) {
                        getCurrentPhotoView().animaFrom(mPhotots.get(mPager.getCurrentItem()).mInfo);
                        mBg.setVisibility(View.VISIBLE);
                        mBg.startAnimation(in);
                    } else {
                        mBg.setVisibility(View.VISIBLE);
                    }
                }

            }


            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
