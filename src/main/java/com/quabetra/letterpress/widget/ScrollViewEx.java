/*
 * A ScrollView that passes every scroll change to an optional ScrollViewListener. The pixel
 * offsets are forwarded unchanged, since a ScrollView reports its real scroll position.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabetra.letterpress.helper.ScrollViewListener;

public class ScrollViewEx extends ScrollView {
    ScrollViewListener scrollViewListener;

    public ScrollViewEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (this.scrollViewListener != null) {
            this.scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
