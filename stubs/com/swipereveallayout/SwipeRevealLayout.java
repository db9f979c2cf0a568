// Stand-in for com.swipereveallayout.SwipeRevealLayout (a swipe-to-reveal row, not published under
// this name). Of its two children the first (secondary) lies underneath and the second (main) on
// top; dragging the main view to the right slides it open to show the secondary view, and it
// settles open when let go past half the secondary view's width.
package com.swipereveallayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    /**
     * Told when the row has opened, closed or slid, and in onClick of a tap on the row that no
     * child took.
     */
    public abstract static class SimpleSwipeListener {
        public void onClick(SwipeRevealLayout view) {
        }

        public void onOpened(SwipeRevealLayout view) {
        }

        public void onClosed(SwipeRevealLayout view) {
        }

        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    private final int touchSlop;
    private SimpleSwipeListener listener;
    private View mainView;
    private View secondaryView;
    /** How far the main view is moved right of its laid-out place, in px. */
    private int offset;
    private boolean opened;
    private ValueAnimator animator;
    private float downX;
    private float downY;
    private int downOffset;
    private boolean dragging;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // As in the library, a hidden (gone) secondary view is still measured and sets the range.
        setMeasureAllChildren(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SimpleSwipeListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mainView == null && getChildCount() >= 2) {
            // kept from the first layout, as callers may reorder the children with bringToFront
            secondaryView = getChildAt(0);
            mainView = getChildAt(1);
        }
        if (mainView != null) {
            offset = Math.min(offset, range());
            mainView.offsetLeftAndRight(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        track(event, true);
        return true;
    }

    /** Follows a gesture; true while it drags the main view. */
    private boolean track(MotionEvent event, boolean untaken) {
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && mainView != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveTo(Math.round(Math.max(0, Math.min(range(), downOffset + dx))));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle(offset > range() / 2, true);
                    return true;
                }
                if (untaken && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onClick(this);
                }
                break;
        }
        return dragging;
    }

    private int range() {
        return secondaryView == null ? 0 : secondaryView.getMeasuredWidth();
    }

    private void moveTo(int newOffset) {
        if (newOffset == offset) {
            return;
        }
        if (mainView != null) {
            mainView.offsetLeftAndRight(newOffset - offset);
        }
        offset = newOffset;
        if (listener != null && range() > 0) {
            listener.onSlide(this, offset / (float) range());
        }
    }

    /** Moves the main view to the open or closed place; the listener hears only of animated moves. */
    private void settle(boolean open, boolean animation) {
        if (animator != null) {
            animator.cancel();
        }
        opened = open;
        int target = open ? range() : 0;
        if (!animation || mainView == null) {
            if (mainView != null) {
                mainView.offsetLeftAndRight(target - offset);
            }
            offset = target;
            return;
        }
        animator = ValueAnimator.ofInt(offset, target).setDuration(200);
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    if (open) {
                        listener.onOpened(SwipeRevealLayout.this);
                    } else {
                        listener.onClosed(SwipeRevealLayout.this);
                    }
                }
            }
        });
        animator.start();
    }
}
