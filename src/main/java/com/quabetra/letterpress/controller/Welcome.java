/*
 * Builds the first screen: it themes the view, marks first launch as done, and stamps "appinstall"
 * with the current time. The start button leads to SignIn, with a different transition depending
 * on whether a username is stored.
 */
package com.quabetra.letterpress.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

public class Welcome extends BaseController {
	private Welcome(Context context, ControllerDelegate delegate) {
		this.view = LayoutInflater.from(context).inflate(R.layout.view_welcome, null);
		this.delegate = delegate;
		
		applyTheme();

		// Both writes run on every construction, including when ConnectSafeguard or SignIn build a
		// new Welcome on back, so "appinstall" is overwritten then.
		Preferences.setFirstLaunch(false);
		Utils.putLong("appinstall", System.currentTimeMillis());

		((TextView) view.findViewById(R.id.title)).setTypeface(FontHelper.getBold());
		((TextView) view.findViewById(R.id.message)).setTypeface(FontHelper.getLight());
		
		TextView button = (TextView) view.findViewById(R.id.button1);
		button.setTypeface(FontHelper.getBold());
		button.setOnClickListener(v -> onStartClick(v));
	}

	public static BaseController create(Context context, ControllerDelegate delegate) {
		return new Welcome(context, delegate);
	}
	
	private void onStartClick(View v) {
		QuabetraApp.soundHelper.playClick();
		QuabetraApp.soundHelper.playSound(R.raw.new_game);

		// Without a delegate the sounds still play, but the screen stays put.
		if (delegate != null) {
			if (TextUtils.isEmpty(Utils.getUsername())) {
				// With no username, Welcome first fades out and SignIn is shown only after Welcome
				// has been removed; with a username, SignIn slides in while Welcome slides out.
				AnimationUtils.fadeOut(view, 300, new WelcomeToSignInListener(this));
			} else {
				AnimationUtils.slideInFromRight(delegate.getControllerView(
						SignIn.create(view.getContext(), delegate)), 300);
				AnimationUtils.slideOutToLeft(view, 300, new WelcomeAnimationListener(this));
			}
		}
	}

	@Override
	public void applyTheme() {
		((TextView) view.findViewById(R.id.title)).setTextColor(ThemeHelper.accentColor);
		((TextView) view.findViewById(R.id.message)).setTextColor(ThemeHelper.accentColor);
		
		TextView button = (TextView) view.findViewById(R.id.button1);
		button.setTextColor(ThemeHelper.getButtonColorStateList());
		button.setBackgroundResource(ThemeHelper.tileResId);
	}
}
