/*
 * Concrete pull-to-refresh container whose scrolling child is a plain ListView; set adapters on it
 * through getRefreshableView.
 */
package com.jalnetra.btbike.pullfresh.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可上下拉刷新的列表
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}
}
