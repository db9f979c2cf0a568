// Stand-in for com.swipyrefreshlayout.SwipyRefreshLayout (a pull-to-refresh layout for both ends,
// not published under this name): a layout around one scrollable child. Pulling more than 64 dp
// down at the top (the child cannot scroll up) or up at the bottom (it cannot scroll down) shows a
// spinner at that end and calls the listener with that end, until setRefreshing(false).
package com.swipyrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipyRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh(SwipyRefreshLayoutDirection direction);
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private final float threshold;
    private SwipyRefreshLayoutDirection direction = SwipyRefreshLayoutDirection.TOP;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    /** The end being pulled in the current gesture, or null. */
    private SwipyRefreshLayoutDirection pulling;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
    }

    public void setDirection(SwipyRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            showSpinner(SwipyRefreshLayoutDirection.TOP, 1f);
        } else {
            spinner.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !refreshing && track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        track(event);
        return true;
    }

    /** Follows a gesture; true while it pulls an end. */
    private boolean track(MotionEvent event) {
        float pull = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null) {
                    if (pull > touchSlop && direction != SwipyRefreshLayoutDirection.BOTTOM && !contentCanScroll(-1)) {
                        pulling = SwipyRefreshLayoutDirection.TOP;
                    } else if (-pull > touchSlop && direction != SwipyRefreshLayoutDirection.TOP && !contentCanScroll(1)) {
                        pulling = SwipyRefreshLayoutDirection.BOTTOM;
                    }
                }
                if (pulling != null) {
                    float distance = pulling == SwipyRefreshLayoutDirection.TOP ? pull : -pull;
                    showSpinner(pulling, Math.max(0f, Math.min(1f, distance / threshold)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                SwipyRefreshLayoutDirection pulled = pulling;
                pulling = null;
                float distance = pulled == SwipyRefreshLayoutDirection.TOP ? pull : -pull;
                if (pulled != null && event.getActionMasked() == MotionEvent.ACTION_UP && distance > threshold) {
                    refreshing = true;
                    showSpinner(pulled, 1f);
                    if (listener != null) {
                        listener.onRefresh(pulled);
                    }
                } else {
                    spinner.setVisibility(GONE);
                }
                return pulled != null;
        }
        return pulling != null;
    }

    private boolean contentCanScroll(int verticalDirection) {
        View content = getChildAt(0);
        return content != null && content != spinner && content.canScrollVertically(verticalDirection);
    }

    private void showSpinner(SwipyRefreshLayoutDirection end, float alpha) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | (end == SwipyRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM));
        if (spinner.getParent() == null) {
            addView(spinner, params);
        } else {
            spinner.setLayoutParams(params);
        }
        spinner.setAlpha(alpha);
        spinner.setVisibility(VISIBLE);
    }
}
