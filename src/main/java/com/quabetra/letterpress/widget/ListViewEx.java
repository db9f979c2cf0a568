/*
 * A ListView that turns horizontal finger movement into drag callbacks on a TouchListener and
 * reports an estimated vertical scroll offset to a ScrollViewListener. Each pointer gets its own
 * DragInfo in dragInfos, keyed by pointer id. The entry is created on touch-down, marked as
 * dragging once the pointer moves sideways past touchSlop, and removed on lift or cancel. Every
 * touch event is still passed to ListView's own handling afterwards, so normal scrolling and
 * clicks keep working.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.DragInfo;
import com.quabetra.letterpress.helper.ScrollViewListener;

import java.util.HashMap;

public class ListViewEx extends ListView {
    /**
     * Horizontal distance in pixels that a pointer must pass before a drag starts. It is computed
     * once, when the class loads.
     */
    private static int touchSlop = Utils.dpToPx(8.0);
    ScrollViewListener scrollViewListener;
    TouchListener touchListener;
    /**
     * Per-pointer drag state. An entry exists from a pointer's down event until its up or cancel
     * event.
     */
    private HashMap<Integer, DragInfo> dragInfos = new HashMap<>();

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the parent intercept touches again and notifies the listener. The entry is then removed
     * even if the listener throws, so a failing callback cannot leave a stale pointer behind.
     */
    private void endDrag(DragInfo dragInfo, int x, int y) {
        try {
            if (touchListener != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
                touchListener.onDragEnded(dragInfo);
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
        dragInfos.remove(dragInfo.pointerId);
    }

    /**
     * The dragging flag is set before the listener check, so a pointer counts as dragging even
     * when no listener is attached. The parent is asked not to intercept only when there is a
     * listener to receive the moves.
     */
    private void startDrag(DragInfo dragInfo) {
        try {
            dragInfo.dragging = true;
            if (touchListener != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
                touchListener.onDragStarted(dragInfo);
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                // Estimates pixels scrolled by assuming every row is as tall as the first visible
                // child. Example: first visible position 3, row height 100 and child top -40 give
                // 40 + 300 = 340. The x, oldx and oldy values are passed on as received.
                int scrollY = (-firstChild.getTop()) + (getFirstVisiblePosition() * firstChild.getHeight());
                scrollViewListener.onScrollChanged(this, x, scrollY, oldx, oldy);
            }
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            // The masked action and the action index are needed so that POINTER_DOWN and
            // POINTER_UP refer to the extra finger that changed, not the first one.
            int action = MotionEventCompat.getActionMasked(motionEvent);
            int actionIndex = MotionEventCompat.getActionIndex(motionEvent);
            int pointerId = motionEvent.getPointerId(actionIndex);
            int x = (int) motionEvent.getX(actionIndex);
            int y = (int) motionEvent.getY(actionIndex);
            DragInfo dragInfo = dragInfos.get(pointerId);
            // Computed before any branch runs; only a pointer that is already dragging ends a drag.
            boolean endingDrag = dragInfo != null && dragInfo.dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL);
            // The touch-down point is stored in offsetX and offsetY as the origin for measuring
            // slop.
            if (dragInfo == null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {
                dragInfo = new DragInfo(null, 0, 0);
                dragInfo.offsetX = x;
                dragInfo.offsetY = y;
                dragInfo.pointerId = pointerId;
                dragInfos.put(pointerId, dragInfo);
            } else if (dragInfo != null && action == MotionEvent.ACTION_MOVE) {
                // A MOVE event carries every active pointer, so each tracked pointer is updated
                // here. Its action index is 0, so this branch runs only when the pointer at index
                // 0 is tracked.
                int pointerCount = motionEvent.getPointerCount();
                for (int index = 0; index < pointerCount; index++) {
                    int movePointerId = motionEvent.getPointerId(index);
                    DragInfo moveDragInfo = dragInfos.get(movePointerId);
                    if (moveDragInfo != null) {
                        int moveX = (int) motionEvent.getX(index);
                        // Only horizontal movement counts. Example: down at x=200 with a 16 px
                        // slop; moving to x=183 gives a distance of 17, which starts the drag.
                        int distance = Math.abs(moveDragInfo.offsetX - moveX);
                        if (!moveDragInfo.dragging && distance > touchSlop) {
                            startDrag(moveDragInfo);
                        }
                        if (moveDragInfo.dragging) {
                            // startX holds the down x minus the current x, so it is positive when
                            // the finger moves left. Example: 200 - 150 = 50.
                            moveDragInfo.startX = moveDragInfo.offsetX - moveX;
                            if (touchListener != null) {
                                touchListener.onDragMoved(moveDragInfo);
                            }
                        }
                    }
                }
            } else if (endingDrag) {
                endDrag(dragInfo, x, y);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
                dragInfos.remove(pointerId);
            }
        } catch (Exception e) {
            // Failures are only logged, so the event still reaches ListView below.
            Debugging.logException(e);
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * For each pointer, onDragStarted is called once, onDragMoved on every later move event, and
     * onDragEnded once on up or cancel.
     */
    public interface TouchListener {
        void onDragMoved(DragInfo dragInfo);

        void onDragStarted(DragInfo dragInfo);

        void onDragEnded(DragInfo dragInfo);
    }
}
