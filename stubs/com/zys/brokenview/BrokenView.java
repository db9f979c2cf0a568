// Stand-in for com.zys.brokenview.BrokenView (the BrokenView shatter-effect library, not served
// here): a see-through overlay over an activity's content that draws the pieces of views broken
// by its animators.
package com.zys.brokenview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BrokenView extends View {
    private final List<BrokenAnimator> running = new ArrayList<>();
    private BrokenCallback callback;

    private BrokenView(Context context) {
        super(context);
    }

    /** Adds a new overlay over the activity's content; points are in the content's coordinates. */
    public static BrokenView add2Window(Activity activity) {
        BrokenView brokenView = new BrokenView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(brokenView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return brokenView;
    }

    public void setCallback(BrokenCallback callback) {
        this.callback = callback;
    }

    /** An animator that breaks view from point, or null while view has no size. */
    public BrokenAnimator createAnimator(View view, Point point, BrokenConfig config) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        return new BrokenAnimator(this, view, point);
    }

    void started(BrokenAnimator animator) {
        running.add(animator);
        bringToFront();
        if (callback != null) {
            callback.onFalling(animator.getView());
        }
    }

    void ended(BrokenAnimator animator) {
        running.remove(animator);
        invalidate();
        if (callback != null) {
            callback.onFallingEnd(animator.getView());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (BrokenAnimator animator : running) {
            animator.draw(canvas);
        }
    }
}
