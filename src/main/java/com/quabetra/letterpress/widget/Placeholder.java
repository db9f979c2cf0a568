/*
 * An invisible Letter that holds a slot in the word row while drawing nothing.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.graphics.Canvas;

public class Placeholder extends Letter {
    public Placeholder(Context context) {
        super(context, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
