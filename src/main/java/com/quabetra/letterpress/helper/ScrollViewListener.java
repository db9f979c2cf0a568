/*
 * Callback that receives a scrolled view's new and previous scroll offsets.
 */
package com.quabetra.letterpress.helper;

import android.view.View;

public interface ScrollViewListener {
    void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
