/*
 * Base dialog fragment that copies the host activity's sticky immersive mode into its dialog
 * window. onCreateDialog records whether the activity is immersive and, if so, sets the window to
 * full screen, transparent, dimmed and not focusable, and forwards its touches to the activity.
 * onResume then clears the not-focusable flag and shows the keyboard for the first visible
 * EditText. onGlobalLayout queues a delayed reapply of the full-screen flags.
 */
package com.quabetra.letterpress.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

public abstract class DialogFragment extends androidx.fragment.app.DialogFragment implements ViewTreeObserver.OnGlobalLayoutListener {
    private Dialog dialog;
    private boolean immersive;
    private final Handler handler = new Handler();

    /**
     * Searches depth-first in child order, descending into a nested group before later siblings,
     * and returns the first EditText whose own visibility is VISIBLE. A null parent or no match
     * gives null.
     */
    private EditText findVisibleEditText(ViewGroup parent) {
        if (parent == null) return null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof EditText && view.getVisibility() == View.VISIBLE) return (EditText) view;
            if (view instanceof ViewGroup) {
                EditText result = findVisibleEditText((ViewGroup) view);
                if (result != null) return result;
            }
        } return null;
    }

    private void applyFullscreenFlags() {
        if (!isWindowAvailable()) return;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.getWindow().getDecorView().getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Drops every pending callback, so when several reapplies were queued by onGlobalLayout,
        // only the earliest runs.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isWindowAvailable() {
        return dialog != null && dialog.getWindow() != null;
    }

    /**
     * Sends each touch to the activity as well. Returning false leaves the event unconsumed, so
     * the dialog's own views still receive it.
     */
    private boolean forwardTouchEvent(View view, MotionEvent event) {
        getActivity().dispatchTouchEvent(event);
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Mirror the activity's sticky immersive mode in the dialog window
        immersive = (getActivity().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The title feature must be removed before any content is set, so it is requested right
        // after the base class builds the dialog.
        dialog = super.onCreateDialog(savedInstanceState); dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (immersive) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Darkens the activity behind the dialog to 80 percent.
            dialog.getWindow().setDimAmount(0.80f);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().getDecorView().getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().getDecorView().getRootView().setOnTouchListener((view, event) -> forwardTouchEvent(view, event));
        } return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onGlobalLayout() {
        if (!isWindowAvailable() || !immersive) return;
        // Each layout pass posts another reapply 500 ms later. The first one to run clears the
        // rest.
        handler.postDelayed(this::applyFullscreenFlags, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isWindowAvailable() && immersive) {
            // Removing NOT_FOCUSABLE lets the dialog take focus, which the soft keyboard needs.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            EditText editText = findVisibleEditText((ViewGroup) dialog.getWindow().getDecorView());
            if (editText != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                // Puts the cursor after the last character; for the text "abc" the selection lands
                // at index 3.
                editText.setSelection(editText.getText().length());
            }
        }
    }
}
