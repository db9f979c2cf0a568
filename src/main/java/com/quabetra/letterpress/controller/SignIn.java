/*
 * Drives the sign-in screen that leads to the game list. The constructor inflates and themes the
 * view, stores "connect-safeguard" as false, and starts a spinner loop. When no username is
 * stored, it waits on CreateAccount; on success it fills the greeting, slides it in, and starts ad
 * setup, a favorite lookup and RegistrationIntentService. The accountCreated flag ends the spinner
 * loop and gates back navigation. Play moves on to GameList, and back returns to Welcome.
 */
package com.quabetra.letterpress.controller;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.RegistrationIntentService;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.helper.AdsHelper;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.CustomTypefaceSpan;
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
import com.quabetra.letterpress.server.GetFavorite;
import com.quabetra.letterpress.server.ServerBase;

import java.util.Random;

public class SignIn extends BaseController {
	/**
	 * Set once CreateAccount reports back, whether it succeeded or failed, or at once when a
	 * username is stored. This ends the rotateRunnable loop.
	 */
	private boolean accountCreated = false;

	/**
	 * Turns R.id.spinner a random quarter turn over 300 ms, pausing 200 ms between turns, until
	 * accountCreated is set.
	 */
	private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
        	View spinner = view.findViewById(R.id.spinner);
        	Random r = new Random();
            int dirNum = r.nextInt(2);
        	float fromDegrees = spinner.getRotation();
            float toDegrees = spinner.getRotation() + (dirNum > 0? 90 : -90);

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
	private SignIn(Context context, ControllerDelegate delegate) {
		this.view = LayoutInflater.from(context).inflate(R.layout.view_signin, null);
		
		applyTheme();
		
		// Overwrites the value ConnectSafeguard stores under this key.
		Utils.putBoolean("connect-safeguard", false);
		
		this.delegate = delegate;
		((TextView) view.findViewById(R.id.signin_title)).setTypeface(FontHelper.getLight());
		((TextView) view.findViewById(R.id.greeting_title)).setTypeface(FontHelper.getLight());
		((TextView) view.findViewById(R.id.greeting_message)).setTypeface(FontHelper.getLight());
		
		// Posted before the username check; if a username is stored, the else branch sets the
		// flag, so the loop stops on its next check.
		QuabetraApp.postToUiHandler(rotateRunnable);
		
		TextView play = (TextView) view.findViewById(R.id.next);
		play.setTypeface(FontHelper.getBold());
		play.setOnClickListener(v -> onPlayClick(v));
		
		if (TextUtils.isEmpty(Utils.getUsername())) {
			// The callback handles every outcome. The flag is set and the spinner stopped first,
			// and the rest runs only if the request did not fail. A failure is shown, and its
			// button goes back to Welcome, whose start tries again.
			RunnableHelper.runInScope(new CreateAccount(new SimpleHttpListener() {
				@Override
				public void onRequestFinished(ServerBase request, int code) {
					accountCreated = true;
					// Setting the flag first stops a running turn from reposting, and the removal
					// drops a turn already queued.
					QuabetraApp.removeFromUiHandler(rotateRunnable);
					if (!request.isFailed()) {
						QuabetraApp.execute(() -> {
							if (!QuabetraApp.isNoAds()) {
								AdsHelper.Companion.initialize(getActivity());
							}
						});

						// Filled on the success path only, before the greeting starts sliding in,
						// so it never appears with the old text.
						updateGreeting();
                    	
						final View greeting = view.findViewById(R.id.greeting_container);
						final View spinnerContainer = view.findViewById(R.id.spinner_container);
						AnimationUtils.slideInFromRight(greeting, 300);
						AnimationUtils.slideOutToLeft(spinnerContainer, 300);
						
						// Caches the player for a fixed username and preloads its avatar; a failed
						// lookup is ignored.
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

						Intent i = new Intent(getActivity(), RegistrationIntentService.class);
						getActivity().startService(i);
					} else {
						showMessage(getString(R.string.request_error_title), request.getErrorMessage(), getString(R.string.ok), button -> onBackPressed());
					}
				}
			}));
		} else {
			// With a stored username no request is made; the greeting is shown at once and filled
			// directly.
			accountCreated = true;
			final View greeting = view.findViewById(R.id.greeting_container);
			final View spinnerContainer = view.findViewById(R.id.spinner_container);
			greeting.setVisibility(View.VISIBLE);
			spinnerContainer.setVisibility(View.GONE);
			updateGreeting();
		}
		
		if (!DictionaryHelper.isDictionaryLoaded()) {
			// Loads the three word lists in order through RunnableHelper.runInScope and logs how
			// long that took.
			RunnableHelper.runInScope(() -> {
				long start = System.currentTimeMillis();
				DictionaryHelper.loadBadWords();
				DictionaryHelper.loadWords();
				DictionaryHelper.loadProperNouns();
    			Debugging.log("SignIn", "Loading dictionaries took " + 
    					(System.currentTimeMillis() - start) + "ms");
			});
		}
	}

	public static BaseController create(Context context, ControllerDelegate delegate) {
		return new SignIn(context, delegate);
	}

	/**
	 * Puts the stored username in place of {playername} and bolds the first place the name
	 * appears. For a template "Hi {playername}!" and a name "ann", msg becomes "Hi ann!", start is
	 * 3 and the bold span covers 3 to 6. If the player is not cached, GetFavorite is started with
	 * no listener, so nothing here waits for its result.
	 */
	private void updateGreeting() {
		String username = Utils.getUsername();
		String msg = getString(R.string.greeting2);
		msg = msg.replace("{playername}", username);
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		spannable.append(msg);

		int start = msg.indexOf(username);
		// If indexOf finds no match, no span is added and the text is shown plain.
		if (start != -1) {
			spannable.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), start,
					start + username.length(), 0);
		}

		TextView msgTextView = (TextView) view.findViewById(R.id.greeting_title);
		msgTextView.setText(spannable);

		Player p = PlayerCache.getInstance().getPlayer(username);
		if (p == null) {
			RunnableHelper.runInScope(new GetFavorite(Utils.getUserId(), null));
		}
	}
	
	private void onPlayClick(View v) {
		// Plays the click and the new-game sound, slides the GameList view in from the top, and
		// fades this view out; the listener then removes this controller.
		QuabetraApp.soundHelper.playClick();
		QuabetraApp.soundHelper.playSound(R.raw.new_game);
		AnimationUtils.slideInFromTop(delegate.getControllerView(
				GameList.createController(view.getContext(), delegate)), 300);
		AnimationUtils.fadeOut(view, 300, new SignInAnimationListener(this));
	}
	
	@Override
	public void applyTheme() {
		((TextView) view.findViewById(R.id.signin_title)).setTextColor(ThemeHelper.accentColor);
		((TextView) view.findViewById(R.id.greeting_title)).setTextColor(ThemeHelper.accentColor);
		((TextView) view.findViewById(R.id.greeting_message)).setTextColor(ThemeHelper.accentColor);
		
		TextView button = (TextView) view.findViewById(R.id.next);
		button.setTextColor(ThemeHelper.getButtonColorStateList());
		button.setBackgroundResource(ThemeHelper.tileResId);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back is always consumed. It goes back to Welcome only once the account request has
		// come back, or none was needed.
		if (accountCreated) {
			AnimationUtils.slideInFromLeft(delegate.getControllerView(
					Welcome.create(view.getContext(), delegate)), 300);
			AnimationUtils.slideOutToRight(view, 300, new SimpleAnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					if (delegate != null) {
						// This controller is removed only after its slide-out finishes, while
						// Welcome has already been shown.
						delegate.onControllerFinished(SignIn.this);
					}
				}
			});
			QuabetraApp.soundHelper.playSound(R.raw.transition_out);
		}
		
		return true;
	}
}
