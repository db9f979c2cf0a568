/*
 * Binds the game screen's layout to typed fields. inflate builds the view tree from a layout
 * resource and passes the root to bind. bind looks up each required child by resource ID in a
 * fixed order and throws on the first one not found, naming that ID's resource. The found views,
 * plus a nested CursorContentBinding for the cursor subtree, go to the private constructor and
 * become final fields. The root is held as rootView and is also exposed through containerLayout
 * and mainLayout.
 */
package com.quabetra.letterpress.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.widget.GameBoard;

public final class ActivityGameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView gameIcon;

  @NonNull
  public final TextView scoreText;

  @NonNull
  public final RelativeLayout headerLayout;

  /**
   * This field is a nested binding, not a view; its root is the child that bind finds for this
   * slot.
   */
  @NonNull
  public final CursorContentBinding cursorContent;

  @NonNull
  public final GameBoard gameBoard;

  @NonNull
  public final TextView leftLabel;

  @NonNull
  public final ImageView nextIcon;

  @NonNull
  public final TextView rightLabel;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final RelativeLayout bottomPanel;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RelativeLayout titleBar;

  @NonNull
  public final AbsoluteLayout overlayLayout;

  /**
   * The root view again, under the name the game screen animates its background color through.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  /**
   * The constructor is private, so instances come only from bind, after every required lookup has
   * succeeded.
   */
  private ActivityGameBinding(@NonNull RelativeLayout rootView, @NonNull ImageView gameIcon,
      @NonNull TextView scoreText, @NonNull RelativeLayout headerLayout,
      @NonNull CursorContentBinding cursorContent, @NonNull GameBoard gameBoard,
      @NonNull TextView leftLabel, @NonNull ImageView nextIcon, @NonNull TextView rightLabel,
      @NonNull RelativeLayout containerLayout, @NonNull RelativeLayout bottomPanel,
      @NonNull LinearLayout buttonRow, @NonNull TextView statusText, @NonNull TextView titleText,
      @NonNull RelativeLayout titleBar, @NonNull AbsoluteLayout overlayLayout) {
    this.rootView = rootView;
    this.gameIcon = gameIcon;
    this.scoreText = scoreText;
    this.headerLayout = headerLayout;
    this.cursorContent = cursorContent;
    this.gameBoard = gameBoard;
    this.leftLabel = leftLabel;
    this.nextIcon = nextIcon;
    this.rightLabel = rightLabel;
    this.containerLayout = containerLayout;
    this.bottomPanel = bottomPanel;
    this.buttonRow = buttonRow;
    this.statusText = statusText;
    this.titleText = titleText;
    this.titleBar = titleBar;
    this.overlayLayout = overlayLayout;
    // This is the same object as rootView and containerLayout, so changes made through any of the
    // three affect the one root.
    this.mainLayout = rootView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes a null parent and no attach, so the root is inflated without a parent's
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated with attach set to false even when attaching is requested, and then
    // added by hand. The parent still shapes the root's layout params, and inflate returns the
    // inflated root rather than the parent, which is what bind needs.
    View root = inflater.inflate(2131427357, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGameBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the ID that failed and the
    // error can name it.
    int id;
    // Each null lookup breaks out of this labeled block. Only a run where every lookup succeeds
    // reaches the return, so the lookup order decides which absent view gets reported when several
    // are absent.
    missingId: {
      id = 2131230842;
      ImageView gameIcon = ViewBindings.findChildViewById(rootView, id);
      if (gameIcon == null) {
        break missingId;
      }

      id = 2131230909;
      TextView scoreText = ViewBindings.findChildViewById(rootView, id);
      if (scoreText == null) {
        break missingId;
      }

      id = 2131230926;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = 2131230934;
      View cursorContent = ViewBindings.findChildViewById(rootView, id);
      if (cursorContent == null) {
        break missingId;
      }
      // The cursor subtree is bound on its own, and that bind throws if its inner list view is
      // absent.
      CursorContentBinding binding_cursorContent = CursorContentBinding.bind(cursorContent);

      id = 2131231004;
      GameBoard gameBoard = ViewBindings.findChildViewById(rootView, id);
      if (gameBoard == null) {
        break missingId;
      }

      id = R.id.left;
      TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
      if (leftLabel == null) {
        break missingId;
      }

      id = 2131231094;
      ImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
      if (nextIcon == null) {
        break missingId;
      }

      id = R.id.right;
      TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
      if (rightLabel == null) {
        break missingId;
      }

      // The container is not looked up. The root itself is cast, so a root that is not a
      // RelativeLayout fails here with ClassCastException instead of the missing-ID error.
      RelativeLayout containerLayout = (RelativeLayout) rootView;

      id = 2131231221;
      RelativeLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = 2131231222;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = 2131231298;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131231345;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = 2131231348;
      AbsoluteLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      return new ActivityGameBinding((RelativeLayout) rootView, gameIcon, scoreText, headerLayout,
          binding_cursorContent, gameBoard, leftLabel, nextIcon, rightLabel, containerLayout,
          bottomPanel, buttonRow, statusText, titleText, titleBar, overlayLayout);
    }
    // getResourceName turns the failed numeric ID into its readable package:type/name form for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
