/*
 * Base class for screen controllers, each owning one inflated view and a delegate that subclasses
 * assign in their constructors. It supplies empty lifecycle hooks, a spinner that slides in and
 * then turns in random quarter turns until hidden, and helpers that pack dialog text into a Bundle
 * and add a Message or CompactMessage fragment through the activity's fragment manager. Every
 * helper reaches the activity by casting the view's context, so view must be set first and its
 * context must be an AppCompatActivity.
 */
package com.quabetra.letterpress.controller;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.activity.AbsBaseActivity;
import com.quabetra.letterpress.fragment.Message;
import com.quabetra.letterpress.fragment.CompactMessage;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.SimpleAnimationListener;
import com.quabetra.letterpress.helper.SimpleAnimatorListener;

import java.util.Random;

public class BaseController {
	/**
	 * Assigned by each subclass constructor; getActivity, getView and the spinner helpers all read
	 * it, so none may run before it is set.
	 */
	View view;
	/**
	 * Package-private so the animation listeners in this package can reach it to remove a finished
	 * controller.
	 */
	ControllerDelegate delegate;

	/**
	 * The rotation loop stops when this is true. hideSpinner sets it and showSpinner clears it.
	 */
	private boolean spinnerHidden = false;

	/**
	 * Each run turns spinner_image a quarter turn in a random direction over 300 ms, then reposts
	 * itself 200 ms after the turn ends, about one turn every 500 ms. The target adds to the
	 * current angle, so a spinner at 90 that draws -90 goes to 0.
	 */
	private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
        	View spinner = getView().findViewById(R.id.spinner_image);
        	Random r = new Random();
            // nextInt(2) yields 0 or 1; 1 picks +90 degrees and 0 picks -90.
            int dirNum = r.nextInt(2);
        	float fromDegrees = spinner.getRotation();
            float toDegrees = spinner.getRotation() + (dirNum > 0? 90 : -90);

            if (spinnerHidden) {
            	return;
            }

            AnimationUtils.rotate(spinner, fromDegrees, toDegrees, 300, new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    // The flag is checked again because hideSpinner may run during the 300 ms
                    // turn. Without this check the loop would outlive it.
                    if (!spinnerHidden) {
                        QuabetraApp.postDelayedToUiHandler(rotateRunnable, 200);
                    }
                }
            });
        }
    };

	public void onShow() {}
	public void onHide() {}

	/**
	 * False means the press is not consumed; subclasses that return true keep it for themselves.
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void onRefresh() {}

	public void applyTheme() {}

	protected AppCompatActivity getActivity() {
		// The cast throws ClassCastException if the view was inflated with a context that is not
		// an AppCompatActivity.
		return (AppCompatActivity) view.getContext();
	}

	protected String getString(int resId) {
		return getActivity().getString(resId);
	}

	public void onViewHidden() {
	}

	public View getView() {
		return view;
	}

	public void onTextInput(String text) {}

	void showText(String text) {
		AnimationUtils.showNotification(getView(), text);
	}

	void showInfoText(String text) {
		showText(text);
	}

	protected void hideSpinner() {
		// The flag is set before the queued run is removed, so a turn already in progress sees it
		// when it ends and does not repost.
		spinnerHidden = true;
		QuabetraApp.removeFromUiHandler(rotateRunnable);
		View spinner = getView().findViewById(R.id.spinner);

		// The slide-out happens only while the spinner is visible, so a second call does not
		// animate it again.
		if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
			AnimationUtils.slideOutToTop(spinner, 300);
		}
	}

	protected void showSpinner() {
		spinnerHidden = false;
		View spinner = getView().findViewById(R.id.spinner);

		// Only a GONE spinner slides in, and rotation is posted 500 ms after that slide ends; if
		// the spinner is in any other state, no new loop is started.
		if (spinner != null && spinner.getVisibility() == View.GONE) {
			AnimationUtils.slideInFromTop(spinner, 0, new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    QuabetraApp.postDelayedToUiHandler(rotateRunnable, 500);
                }
            });
		}
	}

	protected void finishActivity() {
		if (getActivity() instanceof AbsBaseActivity) {
			((AbsBaseActivity) getActivity()).close();
		}
	}

	protected void refreshActivity() {
		if (getActivity() instanceof AbsBaseActivity) {
			((AbsBaseActivity) getActivity()).refresh();
		}
	}

	/**
	 * Does nothing but refreshActivity, which itself does nothing unless the activity is an
	 * AbsBaseActivity.
	 */
	protected void hideProgress() {
		refreshActivity();
	}

	protected void showMessageDialog(String title, String description,
									 String button1Title, String button2Title,
									 Message.OnClickMessageButtonListener onClickMessageButtonListener) {
		// A null or finishing activity skips the dialog silently, and any exception while building
		// or showing it is logged, not thrown.
		if (getActivity() != null && !getActivity().isFinishing()) {
			try {
				Bundle bundle = new Bundle();

				// Null or empty strings are left out, so the dialog receives no key at all for
				// them, rather than an empty value.
				if (!TextUtils.isEmpty(title)) {
					bundle.putString("title", title);
				}
				if (!TextUtils.isEmpty(description)) {
					bundle.putString("message", description);
				}
				if (!TextUtils.isEmpty(button1Title)) {
					bundle.putString("button1-text", button1Title);
				}
				if (!TextUtils.isEmpty(button2Title)) {
					bundle.putString("button2-text", button2Title);
				}

				Message message = new Message(onClickMessageButtonListener);
				message.setArguments(bundle);
				showDialog(message);
			} catch (Exception e) {
				Debugging.e(e);
			}
		}
	}

	protected void showMessage(String title, String description,
									 String button1Title,
									 Message.OnClickMessageButtonListener onClickMessageButtonListener) {

		// The null second title means the bundle never gets "button2-text".
		showMessageDialog(title, description, button1Title,
				null, onClickMessageButtonListener);
	}

	/**
	 * A two-button showMessageDialog whose listener hears R.id.button_center for the first button
	 * and R.id.button_left for the second.
	 */
	protected void showConfirmation(String title, String description,
									String button1Title, String button2Title,
									Message.OnClickMessageButtonListener onClickMessageButtonListener) {
		// Ids other than button1 and button2 are dropped, and the caller's listener is called
		// without a null check, so it must not be null.
		showMessageDialog(title, description, button1Title, button2Title, button -> {
			if (button == R.id.button1) {
				onClickMessageButtonListener.onButtonClick(R.id.button_center);
			} else if (button == R.id.button2) {
				onClickMessageButtonListener.onButtonClick(R.id.button_left);
			}
		});
	}

	protected void showTwoButtonMessage(String title, String description,
										String button1Title, String button2Title,
										Message.OnClickMessageButtonListener onClickMessageButtonListener) {
		// Delegates to showConfirmation, so the listener gets the remapped center and left ids,
		// not button1 and button2.
		showConfirmation(title, description, button1Title, button2Title, onClickMessageButtonListener);
	}

	/**
	 * Same argument rules as showMessageDialog, but the dialog is a CompactMessage.
	 */
	void showCompactMessageDialog(String title, String description,
							String button1Title, String button2Title,
							Message.OnClickMessageButtonListener onClickMessageButtonListener) {
		// Same guard as showMessageDialog: nothing is shown for a null or finishing activity, and
		// errors are only logged.
		if (getActivity() != null && !getActivity().isFinishing()) {
			try {
				Bundle bundle = new Bundle();

				if (!TextUtils.isEmpty(title)) {
					bundle.putString("title", title);
				}
				if (!TextUtils.isEmpty(description)) {
					bundle.putString("message", description);
				}
				if (!TextUtils.isEmpty(button1Title)) {
					bundle.putString("button1-text", button1Title);
				}
				if (!TextUtils.isEmpty(button2Title)) {
					bundle.putString("button2-text", button2Title);
				}

				CompactMessage message = new CompactMessage(onClickMessageButtonListener);
				message.setArguments(bundle);
				showDialog(message);
			} catch (Exception e) {
				Debugging.e(e);
			}
		}
	}

	private void showDialog(DialogFragment dialog) {
		try {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	        // Every dialog is added under the one tag "popup".
	        ft.add(dialog, "popup");
	        // Allowing state loss lets the commit go through after the activity has saved its
	        // state, instead of throwing IllegalStateException, but such a dialog can be missing
	        // after the activity is recreated.
	        ft.commitAllowingStateLoss();
		} catch (Exception e) {
			Debugging.e(e);
		}
	}
}
