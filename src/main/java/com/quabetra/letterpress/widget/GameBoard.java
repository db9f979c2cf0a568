/*
 * Lays out Letter tiles and other views at absolute positions and turns touches on them into drags
 * and taps. Each touching pointer that lands on a letter gets a DragInfo in activeDrags, keyed by
 * pointer id. A move beyond dragSlop turns that entry into a drag that carries the letter with the
 * finger. Lifting a dragging pointer drops the letter through endDrag, while lifting one that
 * never dragged is treated as a tap. Game decisions go to GameBoardListener, which must be set
 * before touches arrive, because its methods are called without a null check; thrown exceptions
 * are only logged.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;

import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.DragInfo;

import java.util.HashMap;

public class GameBoard extends AbsoluteLayout implements GestureDetector.OnGestureListener {
    /**
     * Converted to pixels once, when the class loads.
     */
    private static final int dragSlop = Utils.dpToPx(8.0);
    /**
     * One entry per active pointer, so several fingers can hold letters at the same time; each
     * entry is removed when its pointer lifts or is cancelled.
     */
    private final HashMap<Integer, DragInfo> activeDrags = new HashMap<>();
    GameBoardListener listener;
    GestureDetectorCompat gestureDetector;

    public GameBoard(Context context, AttributeSet attr) {
        super(context, attr);
        gestureDetector = new GestureDetectorCompat(getContext(), this);
    }

    private void endDrag(DragInfo info, int x, int y) {
        try {
            Log.d("GameBoard", "endDrag");
            // A valid drop wins; otherwise a marked letter is dismissed, and an unmarked one
            // resolves its own drag through endDragAt.
            if (listener.isDropTarget(info.letter, x, y)) {
                listener.onLetterDrop(info.letter, x, y);
            } else if (info.letter.isMarked()) {
                listener.onLetterDismissed(info.letter);
            } else {
                info.letter.endDragAt(x, y);
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }

        // Outside the try block, so the pointer's entry is cleared even when a listener call
        // throws.
        activeDrags.remove(info.pointerId);
    }

    /**
     * Matches on each letter's home slot, not on where it currently sits, so a slot still counts
     * after its letter has been dragged away.
     */
    private Letter findEmptyLetter(int x, int y) {
        try {
            // Walks children from last to first, because later children are drawn on top, so the
            // topmost hit is found first.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child instanceof Letter) {
                    Letter emptyLetter = (Letter) child;
                    if (emptyLetter.containsHome(x, y)) {
                        return emptyLetter;
                    }
                }
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
        return null;
    }


    private Letter findTouchedLetter(int x, int y) {
        try {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child instanceof Letter) {
                    Letter touchedLetter = (Letter) child;
                    if (touchedLetter.containsPoint(x, y)) {
                        // An animating letter hides the letters beneath it: the search stops and
                        // returns null instead of looking further down.
                        if (touchedLetter.isAnimating()) {
                            return null;
                        }
                        return touchedLetter;
                    }
                }
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
        return null;
    }

    /**
     * Marks the DragInfo as dragging before the letter's own startDrag, which does nothing while
     * the letter is animating; later moves still reposition it.
     */
    private void startDrag(DragInfo d) {
        try {
            Log.d("GameBoard", "startDrag");
            listener.onDragStart(d.letter);
            d.dragging = true;
            d.letter.startDrag();
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    public void addViewAt(View view, int x, int y) {

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y);
        addView(view, layoutParams);
    }

    public void addViewAt(View view, int x, int y, int width, int height) {

        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(width, height, x, y);
        addView(view, layoutParams);
    }

    public void addLetter(Letter letter, int x, int y) {
        // Letters always get the fixed size from Constants, the same size containsHome uses for
        // home slots.
        LayoutParams lp = new LayoutParams(Constants.letterWidth, Constants.letterHeight, x, y);
        addView(letter, lp);
    }

    /**
     * Linear scan in child order, comparing against Letter's own id counter, not a resource id.
     */
    public Letter findLetterById(int id) {
        int nbOfChildren = getChildCount();
        for (int i = 0; i < nbOfChildren; i++) {
            View child = getChildAt(i);
            if (child instanceof Letter) {
                Letter letter = (Letter) child;
                if (letter.getId() == id) {
                    return letter;
                }
            }
        }

        return null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false here declines the gesture, so the view gets no later events of that
        // touch sequence.
        if (QuabetraApp.hasPendingWork()) {
            return false;
        }

        try {
            // The action index identifies the pointer that went down or up; for ACTION_MOVE every
            // pointer is handled in the loop below instead.
            int action = MotionEventCompat.getActionMasked(e);
            int pointerNo = MotionEventCompat.getActionIndex(e);
            int pointerId = e.getPointerId(pointerNo);
            int x = (int) e.getX(pointerNo);
            int y = (int) e.getY(pointerNo);
            DragInfo dragInfo = activeDrags.get(pointerId);

            // Only a drag that passed the slop ends here, also when the gesture is cancelled; a
            // press that never moved is handled as a tap further down.
            boolean isEnding = (dragInfo != null && dragInfo.dragging) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL);

            // first touch
            if (dragInfo == null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)) {

                // touch the letter first
                Letter letter = findTouchedLetter(x, y);
                // The offset is the finger position relative to the letter's top-left corner.
                if (letter != null) {
                    int offsetX = x - (int) (letter.getX());
                    int offsetY = y - (int) (letter.getY());

                    // pick up
                    Debugging.log("GameBoard", "getTouchedLetter()=" + letter);
                    DragInfo d = new DragInfo(letter, offsetX, offsetY);
                    // offsetX and offsetY are overwritten with the raw touch-down point, which the
                    // move branch uses as the origin for the slop test.
                    d.offsetX = x;
                    d.offsetY = y;
                    d.pointerId = pointerId;
                    activeDrags.put(pointerId, d);
                    QuabetraApp.soundHelper.playSound(R.raw.click);
                    return true;
                }

                // A press on an empty home slot is consumed so that the matching up event comes
                // back as a tap on the slot.
                Letter emptyLetter = findEmptyLetter(x, y);
                if (emptyLetter != null) {
                    Debugging.log("GameBoard", "getEmptyLetter()=" + emptyLetter);
                    QuabetraApp.soundHelper.playSound(R.raw.click);
                    return true;
                }
            }
            // move finger
            else if (dragInfo != null && action == MotionEvent.ACTION_MOVE) {

                int nbPointers = e.getPointerCount();
                // A single ACTION_MOVE batches every pointer, so each one with an entry is updated
                // here.
                for (int i = 0; i < nbPointers; i++) {
                    int id = e.getPointerId(i);
                    DragInfo d = activeDrags.get(id);
                    if (d != null) {
                        x = (int) e.getX(i);
                        y = (int) e.getY(i);

                        // If canDrag refuses, the letter neither moves nor starts dragging; the
                        // slop test resumes once it allows.
                        if (listener.canDrag(d.letter, x, y)) {
                            int offX = Math.abs(d.offsetX - x);
                            int offY = Math.abs(d.offsetY - y);

                            if (!d.dragging) {
                                // Either axis alone can start the drag; with an 8 dp slop at
                                // density 2 (16 px), a 17 px sideways move starts it.
                                if (offX > dragSlop || offY > dragSlop) {
                                    startDrag(d);
                                }
                            }

                            if (d.dragging) {
                                // Positions the letter from the finger using the start offsets
                                // held in d.
                                d.letter.setX(x - d.startX);
                                d.letter.setY(y - d.startY);

                                // Fires on every move event, so the listener gets a stream of over
                                // or outside calls while the finger travels.
                                if (listener.isDropTarget(d.letter, x, y)) {
                                    listener.onDragOver(d.letter, x, y);
                                } else {
                                    listener.onDragOutside(d.letter);
                                }
                            }
                        }
                    }
                }
            }
            // release finger
            else if (isEnding) {
                QuabetraApp.soundHelper.playSound(R.raw.click);
                endDrag(dragInfo, x, y);
            } else if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture that never passed the slop is simply forgotten, with no tap.
                activeDrags.remove(pointerId);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {

                // touch the letter first
                Letter letter = findTouchedLetter(x, y);
                // The up position is hit-tested again, so a release over a different letter from
                // the one pressed counts as a tap on that one.
                if (letter != null) {
                    QuabetraApp.soundHelper.playSound(R.raw.switch_short);
                    // A tap selects an unmarked letter and dismisses a marked one; a letter that
                    // cannot be dragged shakes instead.
                    if (listener.canDrag(letter, x, y)) {
                        if (!letter.isMarked()) {
                            listener.onLetterTap(letter);
                        } else {
                            listener.onLetterDismissed(letter);
                        }
                    } else {
                        letter.bringToFront();
                        letter.shake();
                    }
                } else {
                    Letter emptyLetter = findEmptyLetter(x, y);
                    if (emptyLetter != null) {
                        QuabetraApp.soundHelper.playSound(R.raw.switch_short);
                        emptyLetter.bringToFront();
                        emptyLetter.shake();
                    }
                }
                // Clears the pointer's entry, if it had one, whatever the tap did.
                activeDrags.remove(pointerId);
            }

        } catch (Exception ex) {
            Debugging.logException(ex);
        }


        gestureDetector.onTouchEvent(e);
        return true;
    }

    public void setGameBoardListener(GameBoardListener l) {
        listener = l;
    }

    public interface GameBoardListener {
        void onLetterTap(Letter letter);

        void onLetterDrop(Letter letter, int x, int y);

        boolean canDrag(Letter letter, int x, int y);

        void onDragStart(Letter letter);

        void onDragOver(Letter letter, int x, int y);

        boolean isDropTarget(Letter letter, int x, int y);

        void onDragOutside(Letter letter);

        void onLetterDismissed(Letter letter);
    }
}
