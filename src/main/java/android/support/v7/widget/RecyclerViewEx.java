/*
 * Acts as the list decorator for a pull-to-refresh layout: it wraps the caller's adapter with
 * optional header and footer rows and measures and lays out a target list inside the parent. It
 * also reports whether that list sits at its top or end, and moves the header or the parent in
 * response to drags and flings. The parent supplies itself through setParent, the list through
 * setTarget and the row rules through setConfig before measuring, laying out or scrolling.
 * isScrollTop and isScrollEnd cache flags that scrollBy then reads; scrollTo and getScrollYEx need
 * a header view to have been set.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bm.pulltorefresh.AbsPullToRefreshLayout;
import com.bm.pulltorefresh.DecoratorConfig;
import com.bm.pulltorefresh.OverScrollListener;
import com.bm.pulltorefresh.decorator.Decorator;
import com.bm.pulltorefresh.widget.HFLayout;

public class RecyclerViewEx extends RecyclerView implements Decorator {
    /**
     * Created by setFooterView; once set, it adds one row to getItemCount.
     */
    private HFLayout mFooterView;
    private HFLayout mHeaderView;
    /**
     * Its isSupportHeader and isSupportFooter flags decide which positions get the header and
     * footer view types, so it must be set before the adapter is queried.
     */
    private DecoratorConfig mConfig;
    private int mHeaderHeight;
    private int mFooterHeight;

    private int mTargetHeight;
    private AbsPullToRefreshLayout mRefreshLayout;
    /**
     * List that onMeasure and onLayout size and that isTop reads its top child from; set through
     * setTarget.
     */
    private RecyclerViewEx mTarget;
    private LinearLayoutManager mLayoutManager;
    private WarpAdapter mAdapter = new WarpAdapter();

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void absorbGlows(int velocityX, int velocityY) {
        // An absorbed edge fling goes to the parent: velocityY 2600 gives dy 325 and a second
        // argument of 20.
        if (velocityY != 0) {
            int dy = velocityY/8;
            mRefreshLayout.fling(dy, Math.abs(velocityY/130));
        }
    }

    @Override
    public void setTarget(View view) {
        // Throws ClassCastException for any view that is not a RecyclerViewEx.
        mTarget = (RecyclerViewEx) view;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        mLayoutManager = (LinearLayoutManager) layout;
    }

    private int headerRows() {
        // 1 once a header view is set, else 0; this is the offset the observer adds to every
        // position.
        return mHeaderView == null ? 0 : 1;
    }

    /**
     * Shifts each change from the caller's adapter by headerRows(): with a header, an insert at 0
     * becomes position 1; without one it stays 0.
     */
    private AdapterDataObserver mAdapterObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mAdapter.notifyItemRangeChanged(positionStart + headerRows(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mAdapter.notifyItemRangeChanged(positionStart + headerRows(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mAdapter.notifyItemRangeInserted(positionStart + headerRows(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mAdapter.notifyItemRangeRemoved(positionStart + headerRows(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mAdapter.notifyItemMoved(fromPosition + headerRows(), toPosition + headerRows());
        }
    };

    /**
     * The previous adapter is unregistered first, and the new one must be non-null; RecyclerView
     * itself always holds mAdapter.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter.mTarget != null) {
            mAdapter.mTarget.unregisterAdapterDataObserver(mAdapterObserver);
        }
        adapter.registerAdapterDataObserver(mAdapterObserver);
        mAdapter.setAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    @Override
    public boolean isTarget(View view) {
        // Matches by identity with the view given to setTarget.
        return mTarget == view;
    }

    @Override
    public View getTarget() {
        return mTarget;
    }

    private boolean isAtTop;
    private boolean isAtBottom;

    @Override
    public boolean isScrollTop(int oldScrollY,int scrollY) {
        isAtTop = isTop(oldScrollY,scrollY);

        return isAtTop;
    }

    /**
     * The position comes from this view's first child, but the top edge is read from the target's
     * first child. Both must be at the start, and the scroll must begin negative or move from 0
     * upward.
     */
    public boolean isTop(int oldScrollY,int scrollY) {
        boolean isAtTop = false;

        if (mAdapter.getWrapAdapterCount() > 0) {
            int position = getChildAdapterPosition(getChildAt(0));

            if (position == 0) {
                final View topChild = mTarget.getChildAt(0);
                int top = topChild.getTop();

                if (top >= 0 && (oldScrollY < 0 || (oldScrollY == 0 && scrollY > 0))) {
                    isAtTop = true;
                }
            }
        }

        return isAtTop;
    }

    @Override
    public boolean isScrollEnd(int oldScrollY,int scrollY) {
        isAtBottom = isEnd(oldScrollY,scrollY);
        return isAtBottom;
    }

    public boolean isEnd(int oldScrollY,int scrollY) {
        int lastPosition = mLayoutManager.findLastVisibleItemPosition();

        boolean isEnd = false;

        if (lastPosition + 1 == mAdapter.getItemCount()) {
            // The last row, the footer if there is one, only counts as reached when its bottom lies
            // within the height recorded in onLayout.
            if (getChildAt(getChildCount() - 1).getBottom() <= mTargetHeight) {
                // Counts only a drag that starts positive or moves from 0 downward, for example
                // oldScrollY 0 and scrollY -4.
                if (oldScrollY > 0 || (oldScrollY == 0 && scrollY < 0)) {
                    isEnd = true;
                }
            }
        }

        return isEnd;
    }

    @Override
    public void regiestOverScrollListener(OverScrollListener listener) {

    }

    /**
     * The row count depends on which header and footer views exist, while row types depend on the
     * config flags.
     */
    public class WarpAdapter extends Adapter<ViewHolder> {
        private Adapter mTarget;

        public void setAdapter(Adapter target) {
            mTarget = target;
        }

        public int getWrapAdapterCount() {
            return mTarget == null ? 0 : mTarget.getItemCount();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 9999) {
                return new ViewHolder(mHeaderView) {
                };
            } else if (viewType == 9998) {
                return new ViewHolder(mFooterView) {
                };
            } else {
                return mTarget.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With both flags set, both views present and 10 items, the count is 12: position 0 is
            // the header, 11 is the footer and 5 maps to item 4.
            if (position == 0 && mConfig.isSupportHeader) {
                // header type
                return 9999;
            } else if (position == getItemCount()-1 && mConfig.isSupportFooter) {
                // footer type
                return 9998;
            } else {
                return mTarget != null ? mTarget.getItemViewType(mConfig.isSupportHeader ? position - 1 : position) : 0;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer rows carry no data, so binding skips them.
            if (position == 0 && mConfig.isSupportHeader) {
                return;
            }
            if (position == getItemCount()-1 && mConfig.isSupportFooter) {
                return;
            }

            if (mTarget != null) {
                mTarget.onBindViewHolder(holder, mConfig.isSupportHeader ? position - 1 : position);
            }
        }

        @Override
        public int getItemCount() {
            // Each non-null header or footer view adds one row to the wrapped adapter's count.
            return (mFooterView == null ? 0 : 1) + (mHeaderView == null ? 0 : 1) + (mTarget == null ? 0 : mTarget.getItemCount());
        }
    }

    @Override
    public void setHeaderView(View view) {
        // A null view is ignored. Each call builds a new container that starts at height 0 and is
        // bottom-aligned, so dragging reveals the header's bottom edge first.
        if (view != null) {
            mHeaderView = new HFLayout(view.getContext());
            mHeaderView.addView(view);
            mHeaderHeight = measureViewHeight(view);

            mHeaderView.setHeight(0);
            mHeaderView.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void setFooterView(View view) {
        // A null view is ignored. The footer starts at its full measured height and is
        // top-aligned.
        if (view != null) {
            mFooterView = new HFLayout(view.getContext());
            mFooterView.addView(view);
            mFooterHeight = measureViewHeight(view);

            mFooterView.setHeight(mFooterHeight);
            mFooterView.setGravity(Gravity.TOP);
        }
    }

    private int measureViewHeight(View view) {
        // UNSPECIFIED lets the view report its natural height.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);

        return view.getMeasuredHeight();
    }

    @Override
    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    @Override
    public int getFooterHeight() {
        return mFooterHeight;
    }

    @Override
    public void scrollBy(int dy) {
        // At the top, the header shrinks by dy, floored at 0: 100 and dy 40 give 60. At the bottom
        // the parent scrolls instead.
        if (isAtTop) {
            int visibleHeight = mHeaderView.getHeightX() - dy;
            if (visibleHeight < 0) {
                visibleHeight = 0;
            }

            mHeaderView.setHeight(visibleHeight);
        } else if (isAtBottom) {
            mRefreshLayout.scrollBy(0,dy);
        }
    }

    @Override
    public void scrollTo(int y) {
        // A negative y opens the header by -y and a positive y scrolls the parent; 0 collapses the
        // header and resets the parent.
        if (y < 0) {
            mHeaderView.setHeight(-y);
        } else {
            mRefreshLayout.scrollTo(0, y);
        }

        if (y == 0) {
            mHeaderView.setHeight(0);
            mRefreshLayout.scrollTo(0, 0);
        }

    }

    @Override
    public void setFooterVisibility(boolean visibility) {

    }

    @Override
    public void setHeaderVisibility(boolean visibility) {

    }

    @Override
    public void setConfig(DecoratorConfig config) {
        mConfig = config;
    }

    @Override
    public void onLayout(AbsPullToRefreshLayout group, int l, int t, int r, int b) {
        // Stores the height for isEnd's bottom check, then fills the parent's area with the target
        // from the origin.
        mTargetHeight = b - t;
        mTarget.layout(0, 0, r - l, mTargetHeight);
    }

    @Override
    public void onMeasure(AbsPullToRefreshLayout group, int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Forces both sizes to EXACTLY, so the target gets precisely the space the parent was
        // offered.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        mTarget.measure(widthMeasureSpec, heightMeasureSpec);
        mRefreshLayout.setMeasuredDimensionEx(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChange(int w, int h) {

    }

    @Override
    public int getScrollYEx() {
        // An open header counts as negative scroll: header height 60 and parent scroll 0 give -60.
        return -mHeaderView.getHeightX() + mRefreshLayout.getScrollY();
    }

    @Override
    public boolean needVelocty() {
        return false;
    }

    @Override
    public void onFling(float veloctyY) {

    }

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public void setFooterMode(FooterMode footerMode) {

    }

    @Override
    public boolean isRefreshView() {
        return true;
    }

    @Override
    public void removeHeaderView() {

    }

    @Override
    public void removeFooterView() {

    }

    @Override
    public void setParent(AbsPullToRefreshLayout view) {
        // Needed before any fling, scrollBy, scrollTo or onMeasure, since each of them calls the
        // parent.
        mRefreshLayout = view;
    }

    private OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }
    };
}
