/*
 * Drives the screen shown before the safeguard setup flow. The constructor inflates and themes the
 * view, stores "connect-safeguard" as true, and starts a spinner loop. If no username is stored,
 * it waits on CreateAccount and, on success, slides the greeting in, starts ad setup, a favorite
 * lookup and RegistrationIntentService. The accountCreated flag is shared by the spinner loop, the
 * request callback and back handling. Next opens SafeguardStep1 for a result, and close or back
 * returns to Welcome.
 */
package com.quabetra.letterpress.controller;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.RegistrationIntentService;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.fragment.SafeguardStep1;
import com.quabetra.letterpress.helper.AdsHelper;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.DictionaryHelper;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ImageHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleAnimationListener;
import com.quabetra.letterpress.helper.SimpleAnimatorListener;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CreateAccount;
import com.quabetra.letterpress.server.FindUsername;
import com.quabetra.letterpress.server.ServerBase;

import java.util.Random;

public class ConnectSafeguard extends BaseController {
	/**
	 * Set once CreateAccount reports back, whether it succeeded or failed, or at once when a
	 * username is stored. This ends the rotateRunnable loop.
	 */
	private boolean accountCreated = false;
	
	/**
	 * This class's own loop on R.id.spinner, stopped by accountCreated rather than the base class
	 * flag, with the same 300 ms turn and 200 ms pause.
	 */
	private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
        	View spinner = view.findViewById(R.id.spinner);
        	Random r = new Random();
            int dirNum = r.nextInt(2);
        	float fromDegrees = spinner.getRotation();
            float toDegrees = spinner.getRotation() + (dirNum > 0? 90 : -90);
            
            // The flag is checked after the spinner lookup, so a stopped loop still reads the view
            // once but never animates.
            if (accountCreated) {
            	return;
            }
            
            AnimationUtils.rotate(spinner, fromDegrees, toDegrees, 300, new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(final Animator animator) {
                    if (!accountCreated) {
                        QuabetraApp.postDelayedToUiHandler(rotateRunnable, 200);
                    }
                }
            });
        }
    };

	/**
	 * Private; instances come only from create.
	 */
	private ConnectSafeguard(Context context, ControllerDelegate delegate) {
		this.view = LayoutInflater.from(context).inflate(R.layout.view_connect_safeguard, null);
		
		// Runs right after inflation because it styles views from the new layout.
		applyTheme();
		
		// SignIn stores false under the same key, so the value reflects which of the two screens
		// was built last.
		Utils.putBoolean("connect-safeguard", true);
		
		this.delegate = delegate;
		((TextView) view.findViewById(R.id.greeting_title)).setTypeface(FontHelper.getLight());
		((TextView) view.findViewById(R.id.greeting_message)).setTypeface(FontHelper.getLight());
		
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setColorFilter(ThemeHelper.accentColor);
		close.setOnClickListener(v -> onBackClick(v));
		
		TextView next = (TextView) view.findViewById(R.id.next);
		next.setTypeface(FontHelper.getBold());
		next.setOnClickListener(v -> onNextClick(v));

		// The loop is posted even when a username exists; in that case the else branch sets
		// accountCreated, and any run that sees the flag returns without turning.
		QuabetraApp.postToUiHandler(rotateRunnable);

		// The callback handles every outcome. The flag is set and the spinner stopped first, and
		// the rest runs only if the request did not fail. A failure is shown, and its button goes
		// back to Welcome.
		if (TextUtils.isEmpty(Utils.getUsername())) {
			RunnableHelper.runInScope(new CreateAccount(new SimpleHttpListener() {
				@Override
				public void onRequestFinished(ServerBase request, int code) {
					accountCreated = true;
					// Removing the posted run drops a queued turn, while the flag just set stops a
					// turn already in progress from reposting.
					QuabetraApp.removeFromUiHandler(rotateRunnable);
					if (!request.isFailed()) {
						// Ad setup goes through QuabetraApp.execute and is skipped in no-ads mode.
						QuabetraApp.execute(() -> {
							if (!QuabetraApp.isNoAds()) {
								AdsHelper.Companion.initialize(getActivity());
							}
						});

						final View greeting = view.findViewById(R.id.greeting_container);
						final View spinnerContainer = view.findViewById(R.id.spinner_container);
						// Both slides last 300 ms, so the greeting replaces the spinner container
						// in one motion.
						AnimationUtils.slideInFromRight(greeting, 300);
						AnimationUtils.slideOutToLeft(spinnerContainer, 300);
						
						// Looks up a fixed username; on success the player is cached and its
						// avatar loaded ahead of time, and a failure is silently ignored.
						RunnableHelper.runInScope(new FindUsername(
								"GreenieBot", new SimpleHttpListener() {
							@Override
							public void onRequestFinished(ServerBase request, int code) {
								if (!request.isFailed()) {
									Player p = ((FindUsername) request).getFavorite();
									PlayerCache.getInstance().addPlayer(p);
									ImageHelper.loadUrl(p.getAvatarUrl(), getActivity(), new Object());
								}
							}
						}));

						// The registration service starts only on the success path, after the
						// other follow-up requests are queued.
						Intent i = new Intent(getActivity(), RegistrationIntentService.class);
						getActivity().startService(i);
					} else {
						// The OK button calls onBackPressed, which returns to Welcome because
						// accountCreated is already true by this point.
						showMessage(getString(R.string.request_error_title), request.getErrorMessage(), getString(R.string.ok), button -> onBackPressed());
					}
				}
			}));
		} else {
			// With a stored username no request is made, and the greeting is shown at once without
			// animation.
			accountCreated = true;
			final View greeting = view.findViewById(R.id.greeting_container);
			final View spinnerContainer = view.findViewById(R.id.spinner_container);
			greeting.setVisibility(View.VISIBLE);
			spinnerContainer.setVisibility(View.GONE);
		}
		
		if (!DictionaryHelper.isDictionaryLoaded()) {
			// Loads bad words, then words, then proper nouns through RunnableHelper.runInScope,
			// and logs the elapsed milliseconds.
			RunnableHelper.runInScope(() -> {
				long start = System.currentTimeMillis();
				DictionaryHelper.loadBadWords();
				DictionaryHelper.loadWords();
				DictionaryHelper.loadProperNouns();
    			Debugging.log("ConnectSafeguard", "Loading dictionaries took " + 
    					(System.currentTimeMillis() - start) + "ms");
			});
		}
	}

	public static BaseController create(Context context, ControllerDelegate delegate) {
		return new ConnectSafeguard(context, delegate);
	}
	
	private void onBackClick(View v) {
		// Plays the click, then takes the same path as the system back key.
		QuabetraApp.soundHelper.playClick();
		onBackPressed();
	}

	/**
	 * Opens SafeguardStep1 inside QuabetraActivity. The result comes back to the activity with
	 * request code 1002.
	 */
	private void onNextClick(View v) {
		Intent intent = new Intent(getActivity(), QuabetraActivity.class);
    	intent.putExtra("classname", SafeguardStep1.class.getName());
    	intent.putExtra("connect-safeguard", true);
    	// getActivity returns an AppCompatActivity, which is a ComponentActivity, so it fits this
    	// helper's parameter.
    	safedkStartActivityForResult(getActivity(), intent, 1002);
	}
	
	@Override
	public void applyTheme() {
		((TextView) view.findViewById(R.id.greeting_title))
				.setTextColor(ThemeHelper.accentColor);
		((TextView) view.findViewById(R.id.greeting_message))
				.setTextColor(ThemeHelper.accentColor);

		TextView buttonNext = (TextView) view.findViewById(R.id.next);
		buttonNext.setTextColor(ThemeHelper.getButtonColorStateList());
		buttonNext.setBackgroundResource(ThemeHelper.tileResId);
		
		((ImageView) view.findViewById(R.id.close)).setColorFilter(ThemeHelper.accentColor);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back is always consumed. It goes back to Welcome only once the account request has come
		// back, or none was needed, so it does nothing while the account is being created.
		if (accountCreated) {
			// Welcome is built and slid in first, and this controller is removed only when its own
			// slide-out ends, and only if a delegate is present.
			AnimationUtils.slideInFromLeft(delegate.getControllerView(
					Welcome.create(view.getContext(), delegate)), 300);
			AnimationUtils.slideOutToRight(view, 300, new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (delegate != null) {
						delegate.onControllerFinished(ConnectSafeguard.this);
					}
				}
			});
			QuabetraApp.soundHelper.playSound(R.raw.transition_out);
		}
		
		return true;
	}

	// Logs the call, then starts the activity unless the intent is null
	public static void safedkStartActivityForResult(ComponentActivity activity, Intent intent, int requestCode) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null) {
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}
}
