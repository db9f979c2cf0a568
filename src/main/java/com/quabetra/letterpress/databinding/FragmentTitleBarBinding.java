/*
 * Binds a title bar whose RelativeLayout root holds an icon and a title text. bind looks up the
 * icon first and then the title, and throws with the resource name of the first one it cannot
 * find. The root is reachable through both getRoot and containerLayout. FragmentUpgradeBinding
 * calls bind here for its optional nested title bar.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabetra.letterpress.R;

public final class FragmentTitleBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout containerLayout;

  /**
   * The constructor is private, so every instance has passed both lookups in bind.
   */
  private FragmentTitleBarBinding(@NonNull RelativeLayout rootView, @NonNull ImageView iconView,
      @NonNull TextView titleText, @NonNull RelativeLayout containerLayout) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.titleText = titleText;
    this.containerLayout = containerLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTitleBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131230842;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast comes after the lookups, so an absent child is reported before a root of the
      // wrong type would raise ClassCastException.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      return new FragmentTitleBarBinding((RelativeLayout) rootView, iconView, titleText,
          containerLayout);
    }
    // id still holds whichever of the two IDs failed, so the message names the icon or the title
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
