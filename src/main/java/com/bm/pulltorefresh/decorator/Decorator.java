package com.bm.pulltorefresh.decorator;

import android.view.View;

import com.bm.pulltorefresh.AbsPullToRefreshLayout;
import com.bm.pulltorefresh.DecoratorConfig;
import com.bm.pulltorefresh.OverScrollListener;

/**
 * 定义了PullToRefresh内部容器内部的基本属性方法
 */
public interface Decorator {
	
	/**
	 * 是否允许Footer刷新
	 * PULL允许用户手动PULL改变容器位置触发Footer的刷新，同时支持Footer触发的滚动的刷新
	 * AUTO只允许Scroll触发Footer的刷新模式
	 */
	public enum FooterMode{PULL, AUTO}
	
	/**
	 * 设置PullToRefresh容器
	 * 当PullToRefresh设置Decorator时，会给Decorator提供当前的PullToRefresh容器
	 * @param view
	 */
	public void setParent(AbsPullToRefreshLayout view);
	
	/**
	 * 设置Header容器
	 * 设置Header容器时，Decorator应当把自己维护在自己内部的Header容器移除，
	 * 并把新的容器添加进去
	 * @param v Header容器
	 */
	public void setHeaderView(View v);
	
	/**
	 * 移除Header容器
	 */
	public void removeHeaderView();
	
	/**
	 * @see Decorator#setHeaderView(View)
	 * @param v
	 */
	public void setFooterView(View v);
	
	/**
	 * @see Decorator#removeHeaderView()
	 */
	public void removeFooterView();
	
	/**
	 * 设置main View也就是内部子View
	 * @param view
	 */
	public void setTarget(View view);
	
	/**
	 * 获取main view也就是内部子View
	 */
	public View getTarget();
	
	/**
	 * Decorator自己
	 * @return
	 */
	public boolean isRefreshView();
	
	/**
	 * 是否为main View
	 * @param view
	 * @return
	 */
	public boolean isTarget(View view);
	
	/**
	 * 是否是默认的Decorator
	 * 默认的Decorator实际上是无效的，所以这个方法是为了识别两者
	 * @return
	 */
	public boolean isDefault();
	
	/**
	 * 设置配置
	 * @param config
	 */
	public void setConfig(DecoratorConfig config);

	/**
	 * 获取Header的高度
	 * @return
	 */
	public int getHeaderHeight();
	
	/**
	 * 获取Footer的高度
	 * @return
	 */
	public int getFooterHeight();
	
	/**
	 * 设置Header的可见性
	 * @param visibility
	 */
	public void setHeaderVisibility(boolean visibility);
	
	/**
	 * 设置Footer的可见性
	 * @param visibility
	 */
	public void setFooterVisibility(boolean visibility);
	
	/**
	 * 设置Footer刷新模式
	 * 若外部设置了Footer的刷新模式就按照外部设置，
	 * 若不设置规定由Decorator在需要自己设置该值，参见FooterMode
	 * @param mode
	 */
	public void setFooterMode(FooterMode mode);
	
	/**
	 * Moves the pull offset to an absolute y. Negative exposes the header, positive the footer.
	 */
	public void scrollTo(int y);
	
	/**
	 * Current pull offset in the same sign convention as scrollTo. It must include any offset that
	 * an implementation keeps outside the layout's own scroll.
	 */
	public int getScrollYEx();
	
	/**
	 * Relative form of scrollTo. A positive delta moves toward the footer.
	 */
	public void scrollBy(int deltaY);
	
	/**
	 * 是否顶部
	 * @param scrollY	scrollBy中的dt，也就是滚动的速率
	 * @param deltaY	触摸移动速度,它和scrollY相反，也就是-deltaY=scrollY
	 * @return
	 */
	public boolean isScrollTop(int scrollY, int deltaY);
	
	/**
	 * 是否底部
	 * @param scrollY
	 * @param deltaY
	 * @return
	 */
	public boolean isScrollEnd(int scrollY, int deltaY);
	
	/**
	 * 此Decorator是否愿意处理fling速度
	 * 如果不愿意那你就别管
	 * @see {@link com.bm.pulltorefresh.decorator.AbsListViewDecorator}
	 * @return
	 */
	public boolean needVelocty();
	
	/**
	 * 此Decorator应该适当的处理fling速度，比如让其Target滚动到某个位置
	 * @param velocty
	 * @see{@link com.bm.pulltorefresh.decorator.AbsListViewDecorator}
	 */
	public void onFling(float velocty);
	
	/**
	 * 注册Decorator内部View的OverScroll到PullToRefresh
	 * 方便处理回弹
	 * @param l
	 */
	public void regiestOverScrollListener(OverScrollListener l);
	
	/**
	 * size改变时回调
	 * @param w
	 * @param h
	 */
	public void onSizeChange(int w, int h);
	
	
	/**
	 * Implementations here always report the size through group.setMeasuredDimensionEx.
	 */
	public  void onMeasure(AbsPullToRefreshLayout group, int widthMeasureSpec, int heightMeasureSpec);

	/**
	 * Implementations position header, footer and target, and record the target height used by the
	 * end checks.
	 */
	public void onLayout(AbsPullToRefreshLayout group, int l,int t,int r,int b);
	
}
