/*
 * Message dialog preset with the leaderboard-calculation title and text, a single OK button and
 * left-aligned text. The preset fields are filled in the constructor, after the base constructor
 * has run.
 */
package com.quabetra.letterpress.fragment;

import android.view.Gravity;

import com.quabetra.letterpress.QuabetraApp;

import com.quabetra.letterpress.R;

public class LeaderBoardsDetailedPopup extends Message {
	private void setupForInfoPopup() {
		this.title = QuabetraApp.getAppContext().getString(R.string.leaderboards_calculations_title);
		this.messageText = QuabetraApp.getAppContext().getString(R.string.leaderboards_calculations);
		this.positiveButtonText = QuabetraApp.getAppContext().getString(R.string.ok);
		gravity = Gravity.LEFT;
	}

	public LeaderBoardsDetailedPopup() {
		super();
		this.setupForInfoPopup();
	}
}
