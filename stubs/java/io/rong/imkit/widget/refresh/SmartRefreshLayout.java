// Stands in for the IM SDK's kit: a pull-to-refresh wrapper around one list. A downward drag at the top
// refreshes, an upward drag at the end loads more; the header or footer shows until the finish call.
package io.rong.imkit.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import io.rong.imkit.widget.refresh.api.RefreshFooter;
import io.rong.imkit.widget.refresh.api.RefreshHeader;
import io.rong.imkit.widget.refresh.api.RefreshLayout;
import io.rong.imkit.widget.refresh.constant.RefreshState;
import io.rong.imkit.widget.refresh.listener.OnLoadMoreListener;
import io.rong.imkit.widget.refresh.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private View header;
    private View footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean noMoreData;
    private float downY;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View place(View old, View view, int gravity) {
        if (old != null) removeView(old);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        header = place(header, refreshHeader.getView(), Gravity.TOP);
    }

    public void setRefreshFooter(RefreshFooter refreshFooter) {
        footer = place(footer, refreshFooter.getView(), Gravity.BOTTOM);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header && getChildAt(i) != footer) return getChildAt(i);
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && content() != null) {
            float distance = event.getY() - downY;
            // Only the finger's travel between press and release counts here, a fixed 60 dp either
            // way, and nothing moves during the drag; the real SmartRefreshLayout moves the header
            // or footer with the finger while it drags.
            float threshold = 60 * getResources().getDisplayMetrics().density;
            if (distance > threshold && !content().canScrollVertically(-1)) {
                autoRefresh();
            } else if (-distance > threshold && !content().canScrollVertically(1)) {
                autoLoadMore();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void autoRefresh() {
        if (state != RefreshState.None || refreshListener == null) return;
        state = RefreshState.Refreshing;
        noMoreData = false;
        if (header != null) header.setVisibility(VISIBLE);
        refreshListener.onRefresh(this);
    }

    private void autoLoadMore() {
        if (state != RefreshState.None || noMoreData || loadMoreListener == null) return;
        state = RefreshState.Loading;
        if (footer != null) footer.setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    public void finishRefresh() {
        if (header != null) header.setVisibility(GONE);
        if (state == RefreshState.Refreshing) state = RefreshState.None;
    }

    public void finishLoadMore() {
        if (footer != null) footer.setVisibility(GONE);
        if (state == RefreshState.Loading) state = RefreshState.None;
    }

    /**
     * The success flag is ignored here; in SmartRefreshLayout a false value is passed on to the
     * footer, which can then show a failed load.
     */
    public void finishLoadMore(boolean success) {
        finishLoadMore();
    }

    public void finishLoadMoreWithNoMoreData() {
        noMoreData = true;
        finishLoadMore();
    }
}
