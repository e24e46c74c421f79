/*
 * LinearLayout that creates its list through a subclass hook in the constructor and watches
 * touches to detect pulls at either end. Touch down records the start y and whether the list is at
 * its top or bottom. Touch up converts the travel to dp and fires the listener with type 1 or 2.
 * isRefreshing then blocks more refreshes until onRefreshComplete, and listeners call
 * getRefreshType to tell which end was pulled.
 */
package com.jalnetra.btbike.pullfresh.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 上下拉刷新容器：内含一个列表。列表在顶部时向下拉过 60dp 后松手为下拉刷新（类型 1），
 * 在底部时向上拉过 60dp 后松手为上拉刷新（类型 2），直到 onRefreshComplete() 前不再触发。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DP = 60;
	private final T refreshableView;
	private OnRefreshListener onRefreshListener;
	private int refreshType;
	private boolean isRefreshing;
	private boolean atTop;
	private boolean atBottom;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Called from this constructor, so subclass implementations must not rely on their own
		// fields, which are not yet initialised at this point.
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 1：下拉，2：上拉
	 */
	public int getRefreshType() {
		return refreshType;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			atTop = !refreshableView.canScrollList(-1);
			atBottom = !refreshableView.canScrollList(1);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !isRefreshing
				&& onRefreshListener != null) {
			// Travel is divided by density, so the threshold is in dp; e.g. a 200px drag at
			// density 2 is 100dp, enough for type 1 if the list was at the top.
			float pulled = (ev.getY() - downY)
					/ getResources().getDisplayMetrics().density;
			if (atTop && pulled > PULL_DP) {
				refresh(1);
			} else if (atBottom && pulled < -PULL_DP) {
				refresh(2);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(int type) {
		// The type is stored before the listener runs so onRefresh can read it.
		refreshType = type;
		isRefreshing = true;
		onRefreshListener.onRefresh();
	}
}
