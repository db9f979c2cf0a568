/*
 * Wraps an already inflated view as a ViewBinding; getRoot returns exactly the view given to the
 * constructor, with no child lookups.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewRecentPlayerItemBinding implements ViewBinding {
    private final View rootView;

    public ViewRecentPlayerItemBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
