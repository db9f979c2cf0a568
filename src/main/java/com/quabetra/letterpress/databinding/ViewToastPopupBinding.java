/*
 * Wraps an already inflated view as a ViewBinding; getRoot returns exactly the constructor's view,
 * and no children are bound.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewToastPopupBinding implements ViewBinding {
    private final View rootView;

    public ViewToastPopupBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
