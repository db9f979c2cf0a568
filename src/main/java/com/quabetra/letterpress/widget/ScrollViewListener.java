package com.quabetra.letterpress.widget;

/**
 * The scroll listener under the widget package's name; RecyclerViewEx accepts it.
 */
public interface ScrollViewListener extends com.quabetra.letterpress.helper.ScrollViewListener {
}
