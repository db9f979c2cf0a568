/*
 * Builds the game-over dialog, whose message can hold a tappable played word that is looked up on
 * the server and opened in a definition screen. onCreateView reads a description template, the
 * word and a link colour from the arguments, fills in the {word} placeholder and wires the
 * buttons. buttonCount starts at the six configured buttons and drops for the hidden one, so
 * getContentHeight, which measures views held in rootView, must run after onCreateView. Every
 * button click, close included, dismisses the popup and passes its view id to the listener.
 */
package com.quabetra.letterpress.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.AbsBaseActivity;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CheckWord;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;

import java.net.HttpURLConnection;
import java.util.Locale;

public class GameOverPopup extends Message {

	/**
	 * Counts ok, cancel, replay, hide, rematch and close; onCreateView removes one for hide, so
	 * getContentHeight allows for 5 buttons at 60dp each.
	 */
	private int buttonCount = 6;

	// Checks the word on the server and opens its definition
	static void lookUpWord(GameOverPopup popup, String word) {
		// Static entry point used by the anonymous ClickableSpan to start a lookup on this popup
		// instance.
		popup.requestWordCheck(word);
	}

	private void requestWordCheck(final String word) {
		new Thread(new CheckWord(word, true, new HttpRequestListener() {

			@Override
			public void onRequestFinished(ServerBase request, int statusCode) {
				// activity/fragment may be destroyed by some reason
				if (getActivity() == null || !isAdded()) {
					return;
				}
				((AbsBaseActivity) getActivity()).hideProgress();
				if (request.isFailed()) {
					String message = request.getErrorMessage();
					// With no error text, the message falls back to the status code, such as "500:
					// Internal server error" or "404: " for other codes.
					if (TextUtils.isEmpty(message)) {
						StringBuilder sb = new StringBuilder();
						sb.append(statusCode);
						sb.append(": ");
						if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
							sb.append("Internal server error");
						}
						message = sb.toString();
					}
					((AbsBaseActivity) getActivity()).showMessage(
							getString(R.string.request_failed), message,
							getString(R.string.ok), null);
				} else {
					CheckWord checkWord = (CheckWord) request;
					// Opens the definition screen through the shared host activity, naming
					// DefinitionFragment in "classname" and passing the lookup fields as extras.
					Intent intent = new Intent(getActivity(), QuabetraActivity.class);
					intent.putExtra("classname", DefinitionFragment.class.getName());
					intent.putExtra("more-info-url", checkWord.getMoreInfoUrl());
					intent.putExtra("played-word", checkWord.getWord());
					intent.putExtra("powered-by", checkWord.getPoweredBy());
					intent.putExtra("root-word", checkWord.getRoot());
					intent.putExtra("info", checkWord.getDefinitionInfo());
					intent.putExtra("explanation", checkWord.getExplanation());
					intent.putExtra("other", checkWord.getOtherLookups());
					startActivityForResult(intent, 0);
				}
			}

			@Override
			public void onRequestStarted(ServerBase request) {
				((AbsBaseActivity) GameOverPopup.this.getActivity())
						.showProgress();
			}

		})).start();
	}

	private void onReplayClicked(View view) {
		// Each handler dismisses first and then reports its button id to the listener, if there is
		// one.
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_replay);
		}
	}

	private void onHideClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_hide);
		}
	}

	private void onRematchClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_rematch);
		}
	}

	private void onCloseClicked(View view) {
		// Close here also notifies the listener, with the menu_close id.
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_close);
		}
	}

	private void onPositiveClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_ok);
		}
	}

	private void onNegativeClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_cancel);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.messages_white, container);
		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		titleView.setTypeface(FontHelper.getBold());
		String desc = null;
		String playedWord = null;
		// Only the default colour; when arguments exist, getInt("color") replaces it and gives 0
		// if the key is absent.
		int highlightColor = ThemeHelper.highlightColor;
		final TextView msg = (TextView) rootView.findViewById(R.id.tv_message);
		Bundle args = getArguments();
		if (args != null) {
			desc = args.getString("desc");
			playedWord = args.getString("lastword");
			highlightColor = args.getInt("color");
		}	
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// The index is taken in the template before replacement, and since the text before {word}
		// is unchanged, it is also where the uppercased word starts in the builder.
		int wordStart = desc.indexOf("{word}");
		
		// Copied into a final local because highlightColor is reassigned above, and the anonymous
		// span can only capture an effectively final value.
		final int spanColor = highlightColor;
		if (wordStart > 0) {
			// A null word is replaced with an empty string, so the placeholder never appears as
			// literal text.
			builder.append(desc.replace("{word}", playedWord != null ? playedWord.toUpperCase(Locale.ENGLISH) : ""));
			final String word = playedWord;
			ClickableSpan clickableSpan = new ClickableSpan() {
			    @Override
			    public void onClick(View textView) {
			    	QuabetraApp.soundHelper.playClick();
			    	QuabetraApp.logEvent("wordLookup", null);
			    	lookUpWord(GameOverPopup.this, word);
			    }
			    @Override
			    public void updateDrawState(TextPaint ds) {// override updateDrawState
			        // Skipping the superclass call drops the default link underline and colour and
			        // draws the word in the colour from the arguments.
			        ds.setColor(spanColor);
			    }
			};
			// The link covers just the word, from wordStart for the played word's length. This needs
			// playedWord to be non-null whenever desc holds the placeholder.
			builder.setSpan(clickableSpan, wordStart, wordStart + playedWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Without a placeholder at a positive index, the description is shown as plain text
			// with no link.
			builder.append(desc);
		}
		// LinkMovementMethod passes taps to the ClickableSpan, and the transparent highlight hides
		// the press shading.
		msg.setMovementMethod(LinkMovementMethod.getInstance());
		msg.setTypeface(FontHelper.getLight());
		msg.setHighlightColor(Color.TRANSPARENT);
		msg.setText(builder);
		TextView btn = (TextView) rootView.findViewById(R.id.menu_ok);
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onPositiveClicked(v));

		btn = (TextView) rootView.findViewById(R.id.menu_cancel);
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onNegativeClicked(v));

		btn = (TextView) rootView.findViewById(R.id.menu_replay);
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onReplayClicked(v));

		btn = (TextView) rootView.findViewById(R.id.menu_hide);
		// Hide is always GONE, which is why buttonCount is lowered here on every call.
		btn.setVisibility(View.GONE);
		buttonCount--;
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onHideClicked(v));

		btn = (TextView) rootView.findViewById(R.id.menu_rematch);
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onRematchClicked(v));

		btn = (TextView) rootView.findViewById(R.id.menu_close);
		btn.setTypeface(FontHelper.getMedium());
		btn.setOnClickListener(v -> onCloseClicked(v));
		String ruleName = null;
		if (!TextUtils.isEmpty(ruleName)) {
			TextView ruleNameView = (TextView) rootView
					.findViewById(R.id.rule_name);
			ruleNameView.setTypeface(FontHelper.getLight());
			ruleNameView.setText(ruleName);
			ruleNameView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	protected int getContentHeight() {
		// Text is measured at 32dp less than the dialog width so that its wrapping matches the
		// narrower text area.
		int width = getDialogWidth() - Utils.dpToPx(32.0);
		int result = 0;
		TextView title = (TextView) rootView.findViewById(R.id.title);
		if (title != null) {
			StaticLayout layout = new StaticLayout(title.getText(),
					title.getPaint(), width,
					Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			// Title and message each add 16dp of spacing over their wrapped text height, and the
			// rule name adds 12dp; each part is also logged.
			result += Utils.dpToPx(16.0) + layout.getHeight();
			int titleHeight = Utils.dpToPx(16.0) + layout.getHeight();
			Debugging.log("GameOverPopup", "title height=" + titleHeight);
		}
		TextView msg = (TextView) rootView.findViewById(R.id.tv_message);
		if (msg != null && msg.getVisibility() == View.VISIBLE) {
			StaticLayout layout = new StaticLayout(msg.getText(),
					msg.getPaint(), width,
					Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			result += Utils.dpToPx(16.0) + layout.getHeight();
			int msgHeight = Utils.dpToPx(16.0) + layout.getHeight();
			Debugging.log("GameOverPopup", "message height=" + msgHeight);
		}
		TextView ruleNameView = (TextView) rootView.findViewById(R.id.rule_name);
		if (ruleNameView != null && ruleNameView.getVisibility() == View.VISIBLE) {
			StaticLayout layout = new StaticLayout(ruleNameView.getText(), ruleNameView.getPaint(),
					width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			result += Utils.dpToPx(12.0) + layout.getHeight();
			int ruleNameHeight = Utils.dpToPx(12.0) + layout.getHeight();
			Debugging.log("GameOverPopup", "group height=" + ruleNameHeight);
		}
		// After the hide button is removed, this is 5 × 60dp = 300dp, and the fixed 28dp that
		// follows brings the total to 328dp plus the text heights.
		int buttonHeight = buttonCount * Utils.dpToPx(60.0);
		Debugging.log("GameOverPopup", "buttons height=" + buttonHeight);
		result += buttonHeight;
		int xtraHeight = Utils.dpToPx(28.0);
		Debugging.log("GameOverPopup", "xtraHt height=" + xtraHeight);
		result += xtraHeight;
		Debugging.log("GameOverPopup", "dialog height=" + result);
		return result;
	}

	/**
	 * With the no-argument constructor, listener is never set here, so button clicks only dismiss
	 * the popup.
	 */
	public GameOverPopup() {
	}

	public GameOverPopup(OnClickMessageButtonListener listener) {
		this.listener = listener;
	}

}
