package com.quabetra.letterpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.quabetra.letterpress.helper.ScrollViewListener;

/**
 * ScrollView that forwards each scroll change to an optional listener after the superclass handles
 * it. The arguments are new x, new y, old x and old y.
 */
public class ScrollViewEx extends ScrollView {
    ScrollViewListener scrollViewListener;

    public ScrollViewEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onScrollChanged(int i, int i2, int i3, int i4) {
        super.onScrollChanged(i, i2, i3, i4);
        if (this.scrollViewListener != null) {
            this.scrollViewListener.onScrollChanged(this, i, i2, i3, i4);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
