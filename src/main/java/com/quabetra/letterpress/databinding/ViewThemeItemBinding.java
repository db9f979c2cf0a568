/*
 * Wraps an already inflated view as a ViewBinding; getRoot returns the view passed to the
 * constructor, without child lookups.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewThemeItemBinding implements ViewBinding {
    private final View rootView;

    public ViewThemeItemBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
