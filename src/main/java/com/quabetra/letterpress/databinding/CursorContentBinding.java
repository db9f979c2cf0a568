/*
 * Wraps a FrameLayout subtree. bind casts the given view to FrameLayout, finds one required
 * LinearLayout child by ID, and throws with that ID's resource name if the child is absent. The
 * root is exposed through both getRoot and contentFrame.
 */
package com.quabetra.letterpress.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CursorContentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final LinearLayout listLayout;

  private CursorContentBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull LinearLayout listLayout) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.listLayout = listLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CursorContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException before the missing-ID check can run.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = 2131230935;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      // contentFrame and rootView are the same object.
      return new CursorContentBinding((FrameLayout) rootView, contentFrame, listLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
