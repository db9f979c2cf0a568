/*
 * Binds a player row whose root is a LinearLayout holding an AvatarIcon and a TextView, both found
 * by numeric id. bind looks up both children and fails with the resource name of the first one
 * missing. inflate inflates the layout without attaching it, adds the root to the parent only when
 * asked, then binds.
 */
package com.quabetra.letterpress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabetra.letterpress.widget.AvatarIcon;

public final class ViewPlayerItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final AvatarIcon icon;

    public final TextView label;

    private ViewPlayerItemBinding(LinearLayout rootView, AvatarIcon icon, TextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.label = label;
    }

    public static ViewPlayerItemBinding bind(View rootView) {
        // id of the first required child that could not be found
        int id = 2131230838;
        AvatarIcon icon = ViewBindings.findChildViewById(rootView, 2131230838);
        if (icon != null) {
            // Reaching this point means the icon was found, so a failure from here on names the
            // label's id instead.
            id = 2131231220;
            TextView label = ViewBindings.findChildViewById(rootView, 2131231220);
            if (label != null) {
                // The root must itself be a LinearLayout, or this cast throws ClassCastException.
                return new ViewPlayerItemBinding((LinearLayout) rootView, icon, label);
            }
        }
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public static ViewPlayerItemBinding inflate(LayoutInflater inflater) {
        // With no parent nothing is attached, and the root is returned on its own.
        return inflate(inflater, null, false);
    }

    public static ViewPlayerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false makes inflate return the layout's own root rather
        // than the parent. The root is added by hand when requested, and parent must then be
        // non-null.
        View root = inflater.inflate(2131427528, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
