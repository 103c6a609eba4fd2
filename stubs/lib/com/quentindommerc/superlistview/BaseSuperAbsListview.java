// Stand-in for SuperListview's shared base: a swipe-to-refresh list with a progress view on top
// and an "ask for more" callback when scrolled to the last item. Built in code, no layout XML.
package com.quentindommerc.superlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

/**
 * Wraps the list that createList supplies in a SwipeRefreshLayout, with a centred ProgressBar
 * above it that starts hidden. Refresh stays disabled until setRefreshListener is called. Once the
 * last item is visible, the scroll listener asks for more a single time. Any change to the
 * adapter's data hides the progress view, stops refreshing and clears the loading flag, so that a
 * later request can follow.
 */
public abstract class BaseSuperAbsListview<V extends AbsListView> extends FrameLayout {

    private V list;
    private SwipeRefreshLayout swipeToRefresh;
    private ProgressBar progressView;
    private ListAdapter adapter;
    private boolean loadingMore;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            hideMoreProgress();
        }
    };

    public BaseSuperAbsListview(Context context) {
        super(context);
        init(context);
    }

    public BaseSuperAbsListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected abstract V createList(Context context);

    private void init(Context context) {
        list = createList(context);
        swipeToRefresh = new SwipeRefreshLayout(context);
        swipeToRefresh.setEnabled(false);
        swipeToRefresh.addView(list, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeToRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressView = new ProgressBar(context);
        progressView.setIndeterminate(true);
        progressView.setVisibility(View.GONE);
        addView(progressView, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public V getList() {
        return list;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeToRefresh;
    }

    public ProgressBar getProgressView() {
        return progressView;
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        list.setAdapter(adapter);
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideMoreProgress() {
        progressView.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(false);
        loadingMore = false;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setRefreshingColor(int... colorRes) {
        swipeToRefresh.setColorSchemeResources(colorRes);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeToRefresh.setEnabled(true);
        swipeToRefresh.setOnRefreshListener(listener);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setupMoreListener(final OnMoreListener listener, final int max) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int total) {
                checkMore(listener, max, first + visibleCount - 1, total);
            }
        });
    }

    private void checkMore(OnMoreListener listener, int max, int lastVisible, int total) {
        if (total > 0 && lastVisible >= total - 1 && !loadingMore) {
            loadingMore = true;
            listener.onMoreAsked(total, max, lastVisible);
        }
    }
}
