/*
 * Builds the how-to-play screen. It inflates the layout, themes the title and body, and swaps the
 * "{IMAGE}" placeholder in the instructions string for an inline level-info icon. The close button
 * finishes the host activity with a slide-down transition and sounds. The optional video button
 * opens a tour URL taken from remote config, with a constant as fallback. While building the view,
 * it also looks up the player named "GreenieBot" in the player cache; on a miss it fetches that
 * player from the server, adds it to the cache and loads its avatar.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.helper.CenteredImageSpan;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ImageHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.FindUsername;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ScrollViewEx;

import com.quabetra.letterpress.R;

public class How2PlayFragment extends AbsBaseFragment {
	@Override
	public String getLogTag() {
		return "How2PlayFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.how_2_play, container, false);
		applyTheme();

		TextView title = rootView.findViewById(R.id.title);
		title.setTypeface(FontHelper.getLight());
		title.setText(R.string.btn_how_to_play);
      
		TextView text = rootView.findViewById(R.id.text);
		SpannableStringBuilder leadingText = new SpannableStringBuilder();
		String howToPlay = getString(R.string.how2play);
		leadingText.append(howToPlay);
		final String lookFor = "{IMAGE}";
		// The span covers exactly the placeholder characters, so the icon is drawn in their place.
		// For an instruction like "Tap {IMAGE} now", imgIndex is 4 and the span runs from 4 to 11.
		int imgIndex = howToPlay.indexOf(lookFor);
		leadingText.setSpan(new CenteredImageSpan(getContext(),R.drawable.btn_level_info), imgIndex, imgIndex + lookFor.length(), 0);
		text.setTypeface(FontHelper.getLight());
		text.setTextColor(ThemeHelper.accentColor);
		text.setText(leadingText);

		ImageView closeBtn = rootView.findViewById(R.id.btn_close);
		closeBtn.setColorFilter(ThemeHelper.accentColor);

		closeBtn.setOnClickListener(this::closeScreen);

		TextView videoBtn = rootView.findViewById(R.id.btn_yes);
		// The layout may not contain a video button, so it is wired only when found.
		if (videoBtn != null) {
			videoBtn.setTypeface(FontHelper.getBold());
			videoBtn.setOnClickListener(this::openVideoTour);
		}

		Player greenBot = PlayerCache.getInstance().getPlayer("GreenieBot");
		// Only a cache miss starts the lookup, and a successful result is added to the same cache
		// this check reads.
		if (greenBot == null) {
			RunnableHelper.runInScope(new FindUsername("GreenieBot", new SimpleHttpListener() {
				@Override
				public void onRequestFinished(ServerBase req, int statusCode) {
					if (req.isSuccessful()) {
						FindUsername findReq = (FindUsername) req;					
						Player player = findReq.getFavorite();
						PlayerCache.getInstance().addPlayer(player);
						// The avatar is loaded from its URL with no view to show it in. This runs
						// only after a successful request.
						ImageHelper.loadUrl(player.getAvatarUrl(), getActivity(), new Object());
					}
				}
			}));
		}

		final ScrollViewEx scroll = rootView.findViewById(R.id.scrollview_how2play);
		bindScrollViewScroll(scroll);

		return rootView;
	}

	private void closeScreen(View v) {
		QuabetraApp.soundHelper.playClick();
		getActivity().finish();
		// The transition override must follow finish() so that it applies to this activity's
		// closing animation.
		getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		QuabetraApp.soundHelper.playSound(R.raw.dragon_swoosh_out);
	}

	private void openVideoTour(View v) {
		try {
			QuabetraApp.soundHelper.playClick();
			String url = Utils.getConfigString("videoTourURL", null);

			// A null or empty config value falls back to the built-in URL.
			if (TextUtils.isEmpty(url))
				url = Constants.VIDEO_TOUR_URL;

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The URL opens in whatever external app handles ACTION_VIEW. The flag lets it start
			// as a separate task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			safeStartActivity(getActivity(), intent);
		}
		catch (Exception e) {
			Debugging.e(e);
		}
	}

	/**
	 * Logs a debug line through the SafeDK logger, then starts the activity from the given
	 * context. A null intent returns without doing anything.
	 */
	public static void safeStartActivity(Context context, Intent intent){
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;

		context.startActivity(intent);
	}
}
