/*
 * Prepends one header row to whatever adapter is set, holding an inflated refresh header inside a
 * resizable container, and resizes that row or scrolls the parent refresh layout during pull
 * gestures. setAdapter wraps the caller's adapter in WarpAdapter and registers an observer that
 * shifts each change notification by one position, so the header row stays at position 0. The
 * gesture code calls isScrollTop or isScrollEnd first, and these cache their answers in isAtTop
 * and isAtBottom. scrollBy then uses those flags to decide between resizing the header and moving
 * the parent layout. setParent and a LinearLayoutManager must be set before the scroll and end
 * checks run.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bm.pulltorefresh.ChatAbsPullToRefreshLayout;
import com.bm.pulltorefresh.R;
import com.bm.pulltorefresh.widget.HFLayout;

public class ChatRecyclerView extends RecyclerView {
    /**
     * Container shown as adapter position 0; its height is changed to reveal or hide the header
     * during a pull.
     */
    private HFLayout mHeaderView;
    /**
     * Set only by setHeaderHasNoMore, after which getHeaderHeight reports 0.
     */
    private boolean isHeaderHasNoMore;
    /**
     * Natural height of the header content, measured in setHeaderView.
     */
    private int mHeaderHeight;

    /**
     * Height from the last onLayout, computed as b - t.
     */
    private int mTargetHeight;
    private ChatAbsPullToRefreshLayout mRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private WarpAdapter mAdapter = new WarpAdapter();

    public ChatRecyclerView(Context context) {
        super(context);
        init();
    }

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The container is bottom-aligned, so a partly revealed header shows the bottom of its
     * content; the default header layout is installed right away.
     */
    private void init() {
        mHeaderView = new HFLayout(getContext());
        mHeaderView.setGravity(Gravity.BOTTOM);

        setHeaderView(View.inflate(getContext(),R.layout.chat_refresh_header,null));
    }

    @Override
    void absorbGlows(int velocityX, int velocityY) {
        if (velocityY != 0) {
            int dy = velocityY/8;
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Any manager that is not a LinearLayoutManager throws ClassCastException here, because
        // isEnd needs findLastVisibleItemPosition.
        mLayoutManager = (LinearLayoutManager) layout;
    }

    /**
     * Forwards every change from the caller's adapter shifted by one for the header row, for
     * example an insert at 3 of 2 items becomes notifyItemRangeInserted(4, 2).
     */
    private AdapterDataObserver mAdapterObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mAdapter.notifyItemRangeChanged(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mAdapter.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mAdapter.notifyItemRangeRemoved(positionStart + 1, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mAdapter.notifyItemMoved(fromPosition + 1, toPosition + 1);
        }
    };

    /**
     * Detaches the observer from the previous adapter first, so its changes stop reaching the
     * wrapper; the new adapter must be non-null because the observer is registered on it.
     * RecyclerView itself only ever sees mAdapter.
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

    private boolean isAtTop;
    private boolean isAtBottom;

    /**
     * Caches the result in isAtTop, which scrollBy reads.
     */
    public boolean isScrollTop(int oldScrollY,int scrollY) {
        isAtTop = isTop(oldScrollY,scrollY);

        return isAtTop;
    }

    /**
     * True only when the caller's adapter has items, the first child is the header row at position
     * 0, its top is at 0 or below, and the scroll starts negative or moves from 0 upward, for
     * example oldScrollY 0 and scrollY 5.
     */
    public boolean isTop(int oldScrollY,int scrollY) {
        boolean isAtTop = false;

        if (mAdapter.getWrapAdapterCount() > 0) {
            int position = getChildAdapterPosition(getChildAt(0));

            if (position == 0) {
                final View topChild = getChildAt(0);
                int top = topChild.getTop();

                if (top >= 0 && (oldScrollY < 0 || (oldScrollY == 0 && scrollY > 0))) {
                    isAtTop = true;
                }
            }
        }

        return isAtTop;
    }

    /**
     * Caches the result in isAtBottom, which scrollBy reads.
     */
    public boolean isScrollEnd(int oldScrollY,int scrollY) {
        isAtBottom = isEnd(oldScrollY,scrollY);

        return isAtBottom;
    }

    public boolean isEnd(int oldScrollY,int scrollY) {
        int lastPosition = mLayoutManager.findLastVisibleItemPosition();

        boolean isEnd = false;

        // The count includes the header row, so with 10 items the count is 11 and the last visible
        // position must be 10.
        if (lastPosition + 1 == mAdapter.getItemCount()) {
            if (oldScrollY > 0 || (oldScrollY == 0 && scrollY < 0)) {
                isEnd = true;
            }
        }

        return isEnd;
    }

    /**
     * Position 0 is the header row; any later position p maps to p - 1 in the wrapped adapter.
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
                // Every header holder wraps the same container instance.
                return new ViewHolder(mHeaderView) {
                };
            } else {
                return mTarget.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                // header type
                return 9999;
            } else {
                return mTarget != null ? mTarget.getItemViewType(position - 1) : 0;
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header row has no data to bind.
            if (position != 0 && mTarget != null) {
                mTarget.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Never below 1, because the header row is counted even with no adapter set.
            return 1+(mTarget == null ? 0 : mTarget.getItemCount());
        }
    }

    /**
     * Replaces the container's content, measures the new view and opens the container to that full
     * height, then refreshes the list.
     */
    public void setHeaderView(View view) {
        mHeaderView.removeAllViews();
        mHeaderView.addView(view);
        mHeaderHeight = measureViewHeight(view);

        mHeaderView.setHeight(mHeaderHeight);

        mAdapter.notifyDataSetChanged();
    }

    private int measureViewHeight(View view) {
        // An UNSPECIFIED spec lets the view report its natural height without limits from a
        // parent.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);

        return view.getMeasuredHeight();
    }

    /**
     * At the top, a pull shrinks the header by dy, floored at 0: height 120 and dy 30 give 90, dy
     * 150 gives 0. At the bottom the parent layout scrolls instead; otherwise nothing moves.
     */
    public void scrollBy(int dy) {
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

    /**
     * A negative y opens the header by -y, for example -80 gives height 80; a positive y scrolls
     * the parent. A y of 0 resets both.
     */
    public void scrollTo(int y) {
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
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mTargetHeight = b - t;
    }

    public int getScrollYEx() {
        // The header's extra or missing height beyond its natural height plus the parent's scroll:
        // height 150, natural 100 and parent scroll 0 give -50.
        return -(mHeaderView.getHeightX()-getHeaderHeight()) + mRefreshLayout.getScrollY();
    }

    public int getHeaderHeight() {
        return isHeaderHasNoMore ? 0 : mHeaderHeight;
    }

    public void setParent(ChatAbsPullToRefreshLayout view) {
        mRefreshLayout = view;
        // The parent also receives the header container.
        mRefreshLayout.setHeaderView(mHeaderView);
    }

    public void setHeaderHasNoMore() {
        isHeaderHasNoMore = true;
        // Hides the header content and collapses the container, so the header row takes no space.
        mHeaderView.getChildAt(0).setVisibility(GONE);
        mHeaderView.setHeight(0);
    }

}
