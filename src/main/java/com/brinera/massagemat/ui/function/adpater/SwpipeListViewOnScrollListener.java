/*
 * Turns the SwipeRefreshLayout on only while the list sits fully at its top and no refresh is
 * running. onScroll re-checks this on every scroll callback, so the layout is switched on or off
 * as the list moves.
 */
package com.brinera.massagemat.ui.function.adpater;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

/**
 * 列表滚到顶部时才允许下拉刷新, 以免向上滚动列表时触发刷新; 正在刷新时保持不可用
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    private SwipeRefreshLayout mSwipeView;

    public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
        mSwipeView = swipeView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstVisibleItem == 0 alone is not enough, because the first row may be partly scrolled
        // up. So its top is compared with the list's top padding, and an empty list counts as
        // being at the top.
        boolean atTop = firstVisibleItem == 0
                && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= view.getPaddingTop());
        mSwipeView.setEnabled(atTop && !mSwipeView.isRefreshing());
    }
}
