/*
 * Wraps an already inflated view as a ViewBinding; getRoot returns the exact view passed to the
 * constructor, with no child lookups.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewNewgamePlayerItemBinding implements ViewBinding {
    private final View rootView;

    public ViewNewgamePlayerItemBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
