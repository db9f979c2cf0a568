/*
 * Wraps an already inflated view as a ViewBinding; getRoot hands back the same view the
 * constructor received, and no children are looked up.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class ViewOpponentChatItemBinding implements ViewBinding {
    private final View rootView;

    public ViewOpponentChatItemBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
