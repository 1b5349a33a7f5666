package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the maxwin XListView, which no registry serves: a ListView that asks its listener
 * for more rows when a drag pulls the top of the list down (onRefresh) or when the last row comes
 * into view (onLoadMore). Each request is made once, until stopRefresh or stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener = null;
    private OnScrollListener userScrollListener = null;
    private final TextView header;
    private final TextView footer;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean footerAdded = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = makeHint(context, "更新中…");
        footer = makeHint(context, "載入中…");
        addHeaderView(wrap(context, header), null, false);
        super.setOnScrollListener(this);
    }

    /** A wrap-content frame shrinks to nothing while its hint is GONE. */
    private static FrameLayout wrap(Context context, TextView hint) {
        FrameLayout frame = new FrameLayout(context);
        frame.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    private static TextView makeHint(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setVisibility(GONE);
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (enable && !footerAdded) {
            footerAdded = true;
            // The footer stays hidden until loading starts, while maxwin's list shows its footer
            // hint as soon as pull-load is enabled.
            addFooterView(wrap(getContext(), footer), null, false);
        }
        if (!enable) {
            loading = false;
            footer.setVisibility(GONE);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setVisibility(GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                float pulled = downY < 0 ? 0 : event.getY() - downY;
                // The drag must pass a fixed 60dp here, while maxwin's list stretches its header
                // and refreshes only once the header is pulled past its own height.
                float threshold = 60 * getResources().getDisplayMetrics().density;
                if (pullRefreshEnabled && !refreshing && pulled > threshold && listener != null) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // maxwin's list asks for more rows only when the footer is pulled up past a threshold or
        // clicked; this class asks as soon as the last row comes into view.
        if (pullLoadEnabled && !loading && listener != null
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setVisibility(VISIBLE);
            listener.onLoadMore();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
