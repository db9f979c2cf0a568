/*
 * Keeps the root view given at construction and returns that same view from getRoot, with no child
 * lookups.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class FragmentInfoBinding implements ViewBinding {
    private final View rootView;

    public FragmentInfoBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
