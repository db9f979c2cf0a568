/*
 * Binds an upgrade screen laid out under a LinearLayout root. bind requires a price text and a
 * description text, and throws with the missing view's resource name if either is absent. It then
 * looks up a title text, a footer text and a nested title bar, each of which may be absent and is
 * then left null. inflate builds the tree from the layout resource and passes the root to bind.
 */
package com.quabetra.letterpress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabetra.letterpress.R;

public final class FragmentUpgradeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout containerLayout;

  /**
   * This field and the two after it are null when the layout lacks their view, so callers must
   * check them before use.
   */
  @Nullable
  public final TextView titleText;

  @Nullable
  public final TextView footerText;

  @Nullable
  public final FragmentTitleBarBinding titleBar;

  private FragmentUpgradeBinding(@NonNull LinearLayout rootView, @NonNull TextView priceText,
      @NonNull TextView descriptionText, @NonNull LinearLayout containerLayout,
      @Nullable TextView titleText, @Nullable TextView footerText,
      @Nullable FragmentTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.priceText = priceText;
    this.descriptionText = descriptionText;
    this.containerLayout = containerLayout;
    this.titleText = titleText;
    this.footerText = footerText;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand, so the parent's layout params still apply
    // and bind receives the inflated root rather than the parent.
    View root = inflater.inflate(2131427421, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpgradeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131230889;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = 2131231095;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // The root is cast only after both required lookups have succeeded.
      LinearLayout containerLayout = (LinearLayout) rootView;

      // The remaining views are optional and may be absent from this layout variant
      id = R.id.title;
      // These lookups have no null check and never break out of the block, so an absent view here
      // cannot reach the throw below.
      TextView titleText = ViewBindings.findChildViewById(rootView, id);

      id = 2131231343;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);

      id = 2131231345;
      View titleBarView = ViewBindings.findChildViewById(rootView, id);
      // The nested title bar is bound only when its view exists. When it does exist,
      // FragmentTitleBarBinding.bind still requires its icon and title, and throws if either is
      // absent.
      FragmentTitleBarBinding titleBar = titleBarView != null ? FragmentTitleBarBinding.bind(titleBarView) : null;

      return new FragmentUpgradeBinding((LinearLayout) rootView, priceText, descriptionText,
          containerLayout, titleText, footerText, titleBar);
    }
    // Only the price and description lookups can lead here, so the message names one of those two
    // views.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
