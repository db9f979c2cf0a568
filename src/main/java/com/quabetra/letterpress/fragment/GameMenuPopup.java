/*
 * Builds the in-game menu dialog and shows a summary of each player's last move, where a tapped
 * word is looked up on the server. onCreateView reads the game state from the fragment arguments,
 * then picks the title, builds the styled message and shows or hides each button. Each button
 * hidden there also lowers buttonCount, which getContentHeight uses to size the dialog, so
 * getContentHeight must run after onCreateView. A button click dismisses the popup and passes the
 * button's view id to the listener. A word lookup runs a CheckWord request on a new thread and
 * opens a definition screen when it succeeds.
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
import com.quabetra.letterpress.data.PlayedWord;
import com.quabetra.letterpress.helper.CustomTypefaceSpan;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CheckWord;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;

import java.net.HttpURLConnection;
import java.util.Locale;

public class GameMenuPopup extends Message {

	/**
	 * Starts at the number of buttons that onCreateView configures (ok, cancel, cancel turn, skip
	 * turn, replay, rematch, new, share, nudge, hide, close) and loses one for each button set to
	 * GONE; getContentHeight allows 60dp per remaining button.
	 */
	int buttonCount = 11;

	// Checks the word on the server and opens its definition
	static void lookUpWord(GameMenuPopup popup, String word) {
		// Static entry point that the anonymous ClickableSpans in onCreateView call to start a
		// lookup on this popup instance.
		popup.requestWordCheck(word);
	}

	private void requestWordCheck(final String word) {
		// The request runs on its own thread, and its results come back only through the listener
		// callbacks below.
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
					// With no error text from the request, the message is built from the status
					// code, so a 500 gives "500: Internal server error" and a 404 gives just "404:
					// ".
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
					// The same activity is reused as a host: the "classname" extra names
					// DefinitionFragment, and the other extras carry the lookup result fields for
					// it to show.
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
				((AbsBaseActivity) GameMenuPopup.this.getActivity())
						.showProgress();
			}

		})).start();
	}

	/**
	 * Unlike the other buttons, close only dismisses the popup and never notifies the listener.
	 */
	private void onCloseClicked(View view) {
		dismissAllowingStateLoss();
	}

	private void onCancelTurnClicked(View view) {
		// Each handler dismisses the popup first and then reports its button id; when listener is
		// null the click only closes the popup.
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_cancel_turn);
		}
	}

	private void onSkipTurnClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_skip_turn);
		}
	}

	private void onReplayClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_replay);
		}
	}

	private void onRematchClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_rematch);
		}
	}

	private void onNewGameClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_new);
		}
	}

	private void onShareClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_share);
		}
	}

	private void onNudgeClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_nudge);
		}
	}

	private void onHideClicked(View view) {
		dismissAllowingStateLoss();
		if (listener != null) {
			listener.onButtonClick(R.id.menu_hide);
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
		// Stored in rootView because getContentHeight later measures the title, message and rule
		// name views from it.
		rootView = inflater.inflate(R.layout.message, container);
		String playerName = null;
		boolean canDecline = false;
		boolean playStarted = false;
		boolean waitingForTurn = false;
		boolean gameOver = false;
		PlayedWord yourLastWord = null;
		PlayedWord opponentLastWord = null;
		// Without arguments every flag stays false and both last words stay null, so the title
		// reads "your turn" and the message view is hidden.
		Bundle args = getArguments();
		if (args != null) {
			playStarted = args.getBoolean("playstarted");
			waitingForTurn = args.getBoolean("waitingforturn");
			gameOver = args.getBoolean("gameover");
			playerName = args.getString("playername");
			yourLastWord = args.getParcelable("yourLastWord");
			opponentLastWord = args.getParcelable("opponentLastWord");
			canDecline = args.getBoolean("candecline");

		}
		TextView titleView = (TextView) rootView.findViewById(R.id.title);
		// Game over takes precedence over waiting, so a finished game never shows the waiting
		// title.
		if (gameOver) {
			titleView.setText(getString(R.string.game_over));
		} else if (waitingForTurn) {
			titleView.setText(getString(R.string.waiting_for_player));
		} else {
			titleView.setText(getString(R.string.your_turn));
		}
		titleView.setTypeface(FontHelper.getBold());

		final TextView msg = (TextView) rootView.findViewById(R.id.tv_message);		
		if (playStarted) {
			try {
				SpannableStringBuilder builder = new SpannableStringBuilder();
				// Your line is built first; a last word with empty text means you passed, so the
				// else branch writes a pass line instead.
				if (yourLastWord != null && !TextUtils.isEmpty(yourLastWord.word)) {
					String line = getString(R.string.last_played_word);
					line = line.replace("{playername}", "You");
					// The index is taken after the player name is replaced, so it is the word's
					// start in the final text; for a template such as "{playername} played {word}"
					// it is 11 in "You played CAT".
					int wordStart = line.indexOf("{word}");
					builder.append(line.replace("{word}", yourLastWord.word.toUpperCase(Locale.ENGLISH)));
					// Bolds the first three characters, which matches "You" only when the template
					// starts with the {playername} placeholder.
					builder.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), 0, 3, 0);
					final String word = yourLastWord.word;
					ClickableSpan clickableSpan = new ClickableSpan() {
					    @Override
					    public void onClick(View textView) {
					    	QuabetraApp.soundHelper.playClick();
					    	QuabetraApp.logEvent("wordLookup", null);
					    	lookUpWord(GameMenuPopup.this, word);
					    }
					    @Override
					    public void updateDrawState(TextPaint ds) {// override updateDrawState
					        ds.setColor(ThemeHelper.highlightColor);
					    }
					};
					// The link runs from the word to the end of the text, so it covers only the
					// word when {word} ends the template.
					builder.setSpan(clickableSpan, wordStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (yourLastWord != null) {
                    builder.append("You");
                    builder.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), 0, builder.length(), 0);
                    builder.append(" passed your turn,");
                }
				// The line break is added only when your line produced text, so an opponent-only
				// message starts with no blank line.
				if (builder.length() > 0) {
					builder.append("\n");
				}
				// Marks where the opponent's line starts; its bold span and link indexes are
				// shifted by this amount.
				final int playerNameOffset = builder.length();
				if (opponentLastWord != null && !TextUtils.isEmpty(opponentLastWord.word)) {
					String line = getString(R.string.last_played_word);
					line = line.replace("{playername}", playerName);
					// indexOf is measured within the opponent's line alone, so the offset turns it
					// into a position in the whole builder.
					int wordStart = line.indexOf("{word}") + playerNameOffset;
					builder.append(line.replace("{word}", opponentLastWord.word.toUpperCase(Locale.ENGLISH)));
                    // As with "You", this bold span assumes the player name begins the line.
                    builder.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), playerNameOffset,
                            playerNameOffset + playerName.length(), 0);
					final String word = opponentLastWord.word;
					ClickableSpan clickableSpan = new ClickableSpan() {
					    @Override
					    public void onClick(View textView) {
					    	QuabetraApp.soundHelper.playClick();
					    	QuabetraApp.logEvent("wordLookup", null);
					    	lookUpWord(GameMenuPopup.this, word);
					    }
					    @Override
					    public void updateDrawState(TextPaint ds) {// override updateDrawState
					        // The opponent's word uses the secondary colour, so the two players'
					        // words look different.
					        ds.setColor(ThemeHelper.secondaryColor);
					    }
					};
					
					builder.setSpan(clickableSpan, wordStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if (opponentLastWord != null) {
				    // A pass by the opponent writes the name in bold followed by a fixed phrase.
				    builder.append(playerName);
				    builder.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), playerNameOffset,
				            playerNameOffset + playerName.length(), 0);
				    builder.append(" passed their turn.");
				}
				// LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
				// highlight stops the tapped span from being shaded.
				msg.setMovementMethod(LinkMovementMethod.getInstance());
				msg.setTypeface(FontHelper.getLight());
				msg.setHighlightColor(Color.TRANSPARENT);
				msg.setText(builder);
			} catch (Exception e) {
				// Any exception while building the text is logged, and the view is still returned
				// with the message left as the layout set it.
				Debugging.e(e);
			}
		} else {
			msg.setVisibility(View.GONE);
		}

		TextView btn = (TextView) rootView.findViewById(R.id.menu_ok);
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onPositiveClicked(v));

		btn = (TextView) rootView.findViewById(R.id.menu_cancel);
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onNegativeClicked(v));

		btn = (TextView) rootView.findViewById(R.id.menu_cancel_turn);
		// Cancel turn and skip turn are shown together, only when declining is allowed.
		if (canDecline) {
			btn.setTypeface(FontHelper.getBold());
			btn.setOnClickListener(v -> onCancelTurnClicked(v));
		} else {
			btn.setVisibility(View.GONE);
			buttonCount--;
		}

		btn = (TextView) rootView.findViewById(R.id.menu_skip_turn);
		if (canDecline) {
			btn.setTypeface(FontHelper.getBold());
			btn.setOnClickListener(v -> onSkipTurnClicked(v));
		} else {
			btn.setVisibility(View.GONE);
			buttonCount--;
		}

		btn = (TextView) rootView.findViewById(R.id.menu_replay);
		// Replay and rematch are shown only for a finished game, while new game and share are
		// hidden once the game is over.
		if (gameOver) {
			btn.setTypeface(FontHelper.getBold());
			btn.setOnClickListener(v -> onReplayClicked(v));
		} else {
			btn.setVisibility(View.GONE);
			buttonCount--;
		}

		btn = (TextView) rootView.findViewById(R.id.menu_rematch);
		if (gameOver) {
			btn.setTypeface(FontHelper.getBold());
			btn.setOnClickListener(v -> onRematchClicked(v));
		} else {
			btn.setVisibility(View.GONE);
			buttonCount--;
		}

		// New game is shown only before play has started on an unfinished game.
		btn = (TextView) rootView.findViewById(R.id.menu_new);
		if (playStarted || gameOver) {
			btn.setVisibility(View.GONE);
			buttonCount--;
		} else {
			btn.setTypeface(FontHelper.getBold());
			btn.setOnClickListener(v -> onNewGameClicked(v));
		}

		btn = (TextView) rootView.findViewById(R.id.menu_share);
		if (gameOver) {
			btn.setVisibility(View.GONE);
			buttonCount--;
		} else {
			btn.setTypeface(FontHelper.getBold());
			btn.setOnClickListener(v -> onShareClicked(v));
		}

		btn = (TextView) rootView.findViewById(R.id.menu_nudge);
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onNudgeClicked(v));
		// Nudge is always shown and counted in the height, but it is disabled while waiting for
		// the other player.
		if (waitingForTurn) {
			btn.setEnabled(false);
			
		}

		btn = (TextView) rootView.findViewById(R.id.menu_hide);
		// Hide is always set to GONE, so buttonCount always loses one for it even though its click
		// handler is still attached.
		btn.setVisibility(View.GONE);
		buttonCount--;
		btn.setTypeface(FontHelper.getBold());
		btn.setOnClickListener(v -> onHideClicked(v));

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
		// Text is measured at 32dp less than the dialog width so that line wrapping is estimated
		// for the narrower text area.
		int width = getDialogWidth() - Utils.dpToPx(32.0);
		int result = 0;
		TextView title = (TextView) rootView.findViewById(R.id.title);
		if (title != null) {
			// StaticLayout wraps the text at that width with normal line spacing and includes font
			// padding, giving its height in pixels.
			StaticLayout layout = new StaticLayout(title.getText(),
					title.getPaint(), width,
					Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			// The title adds 32dp of spacing on top of its text height, while the message below
			// adds only its text height.
			result += Utils.dpToPx(32.0) + layout.getHeight();
		}
		TextView msg = (TextView) rootView.findViewById(R.id.tv_message);
		
		if (msg != null && msg.getVisibility() == View.VISIBLE) {
			StaticLayout layout = new StaticLayout(msg.getText(),
					msg.getPaint(), width,
					Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			result += layout.getHeight();
		}
		TextView ruleNameView = (TextView) rootView.findViewById(R.id.rule_name);
		if (ruleNameView != null && ruleNameView.getVisibility() == View.VISIBLE) {
			StaticLayout layout = new StaticLayout(ruleNameView.getText(), ruleNameView.getPaint(),
					width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			result += Utils.dpToPx(12.0) + layout.getHeight();
		}
		// With play started, the game not over and declining not allowed, 5 buttons remain (ok,
		// cancel, share, nudge, close), which adds 300dp; a final 16dp is added after that.
		result += buttonCount * Utils.dpToPx(60.0);
		result += Utils.dpToPx(16.0);
		return result;
	}

	/**
	 * The no-argument constructor leaves listener unset, so clicks only dismiss unless a listener
	 * is assigned some other way.
	 */
	public GameMenuPopup() {
	}

	public GameMenuPopup(OnClickMessageButtonListener listener) {
		this.listener = listener;
	}
}
