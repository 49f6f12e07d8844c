/*
 * Builds the pages of a swipeable banner from one GDAndJXRequest response. The pages are an
 * optional performance-ranking page, an optional unfinished-ranking page, then one full-size image
 * per article, in that order. viewList holds the pages, and the PagerAdapter overrides add, remove
 * and locate them by object identity. Tapping an article image requests its link; the shared
 * articleCallback then opens ArticleActivity with either inner content or a URL. Taps on the
 * ranking pages go through mClick, which picks the target screen by the clicked view's id.
 */
package com.dalrirel.xqd.ui.myzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalrirel.base.config.URL;
import com.dalrirel.base.net.HTTP;
import com.dalrirel.base.net.SimpleRequest;
import com.dalrirel.base.net.callback.ObjectCallback;
import com.dalrirel.base.utils.IMG;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.activity.ArticleActivity;
import com.dalrirel.xqd.activity.business_management.UnfinishRankActivity;
import com.dalrirel.xqd.bean.Article;
import com.dalrirel.xqd.bean.ArticleContent;
import com.dalrirel.xqd.rubbish.bean.GDAndJXRequest;
import com.dalrirel.xqd.ui.myzone.PerformanceSorViewController;
import com.dalrirel.xqd.ui.myzone.activity.RanklistActivity;
import com.dalrirel.xqd.ui.operatecontrol.bean.WebBrowseBundle;
import com.dalrirel.xqd.widget.TabScrollView;
import com.dalrirel.xqd.widget.UnfinishRankLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class ChartPagerAdapter extends PagerAdapter {
    private List<View> viewList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private PerformanceSorViewController mPerformanceController;
    private UnfinishRankLayout mUnfinishRankLayout;
    public Context mCtx;

    private HTTP httpClient;

    public ChartPagerAdapter(Context ctx) {
        mCtx = ctx;
        layoutInflater = LayoutInflater.from(ctx);

        httpClient = new HTTP();
    }

    /**
     * Counts the pages first; for example, both rankings open plus 3 articles gives 5. When the
     * count is 0, the method returns before clearing, so the pages already shown stay as they are.
     */
    public void setData(GDAndJXRequest response) {
        int viewCount = 0;
        if (!response.closePerformanceTop) {
            viewCount++;
        }

        if (!response.closeUnfinishedTop) {
            viewCount++;
        }

        final List<Article> articles = response.articleList;
        if (articles != null && !articles.isEmpty()) {
            viewCount += articles.size();
        }

        if (viewCount == 0) return;

        // Existing pages are dropped and rebuilt, and the controller and layout fields are
        // replaced by the new instances.
        viewList.clear();

        if (!response.closePerformanceTop) {
            View view = layoutInflater.inflate(R.layout.layout_performance_rank, null);
            mPerformanceController = new PerformanceSorViewController(view);
            mPerformanceController.setData(response.performanceTop);
            viewList.add(view);
            // mClick switches on the view id, so this page opens a screen only if the inflated
            // root carries R.id.performance or R.id.unfinished_rank.
            view.setOnClickListener(mClick);
        }

        if (!response.closeUnfinishedTop) {
            View view = layoutInflater.inflate(R.layout.layout_unfinished_rank, null);
            mUnfinishRankLayout = (UnfinishRankLayout) view.findViewById(R.id.unfinishRankLayout);
            mUnfinishRankLayout.setData(response.taskUnfinishedTop);
            viewList.add(view);
            view.setOnClickListener(mClick);
        }

        // A null list adds no image pages, and an empty list just loops zero times.
        if (articles != null) {
            for (int i = 0; i < articles.size(); i++) {
                // Declared final so that each image's click listener captures its own article.
                final Article article = articles.get(i);
                ImageView imageView = new ImageView(mCtx);
                ViewGroup.LayoutParams lp = new TabScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                IMG.displayImage(article.getArticlePicture(), imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap sends a fresh request for that article's id, and every reply
                        // goes to the shared articleCallback.
                        SimpleRequest request = new SimpleRequest(URL.getArticleLink(article.getId()), articleCallback);
                        httpClient.execute(request);
                    }
                });

                viewList.add(imageView);
            }
        }

        // This makes the ViewPager call getItemPosition for each page it holds, so pages missing
        // from the rebuilt list are removed.
        notifyDataSetChanged();
    }

    private ObjectCallback<ArticleContent> articleCallback = new ObjectCallback<ArticleContent>(ArticleContent.class) {
        @Override
        public void onSuccess(Headers headers, ArticleContent result, boolean isCache, Object... extra) {
            Intent i = new Intent(mCtx, ArticleActivity.class);
            WebBrowseBundle bundle = new WebBrowseBundle();
            bundle.title = result.getArticleName();
            // An innerOrOuter of "1" sends the inner content to ArticleActivity; any other value,
            // including null, sends the URL instead.
            if ("1".equals(result.getInnerOrOuter())) {
                bundle.content = result.getInnerContent();
            } else {
                bundle.url = result.getUrl();
            }

            i.putExtra("data", bundle);
            mCtx.startActivity(i);
        }

        @Override
        public void onFailure(Exception e) {
            Toast.makeText(mCtx, "获取文章链接失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The page view itself is returned as the key object, which is why isViewFromObject compares
     * by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;

    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Views still in viewList report their current index; old views from a previous setData
        // report POSITION_NONE, so the pager destroys them and instantiates the new ones.
        int index = viewList.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids other than the two ranking ids are ignored; article images use their own
            // listener instead of this one.
            switch (v.getId()) {
                case R.id.performance:
                    mCtx.startActivity(new Intent(mCtx, RanklistActivity.class));
                    break;

                case R.id.unfinished_rank:
                    mCtx.startActivity(new Intent(mCtx, UnfinishRankActivity.class));
                    break;
            }
        }

    };

}
