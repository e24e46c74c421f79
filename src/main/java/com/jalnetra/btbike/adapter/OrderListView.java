/*
 * ListView that detects a pull-down gesture itself. On touch down it records the y position and
 * whether the list is scrolled to the top. On release it fires the listener if the finger moved
 * down far enough. isRefreshing then blocks further triggers until the owner calls
 * onRefreshComplete.
 */
package com.jalnetra.btbike.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表：列表在顶部时向下拉过 60dp 后松手，调用 OnRefreshListener.onRefresh()，
 * 直到 onRefreshComplete() 前不再触发。
 */
public class OrderListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DP = 60;
	private OnRefreshListener refreshListener;
	private boolean isRefreshing;
	private boolean atTop;
	private float downY;

	public OrderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			atTop = !canScrollList(-1);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && atTop && !isRefreshing
				&& refreshListener != null
				&& ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
			isRefreshing = true;
			refreshListener.onRefresh();
		}
		// Every event is still passed on, so normal scrolling and clicks keep working.
		return super.dispatchTouchEvent(ev);
	}
}
