/*
 * Wraps an already inflated view as a ViewBinding; getRoot returns the view the constructor
 * received, and no child views are looked up.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewStatActionItemBinding implements ViewBinding {
    private final View rootView;

    public ViewStatActionItemBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
