/*
 * Dialog with its own layout that explains leaderboards. It has a bold title, light body text and
 * one button that dismisses it.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

public class LeaderboardsPopup extends Message {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With this two-argument inflate, a non-null container would receive the view and be
		// returned. When container is null, the inflated layout itself is returned.
		rootView = inflater.inflate(R.layout.leaderboards_popup, container);

		TextView title = rootView.findViewById(R.id.title);
		title.setTypeface(FontHelper.getBold());
		title.setText(R.string.dashboard_go_to_leaderboards);

		TextView message = rootView.findViewById(R.id.text);
		message.setTypeface(FontHelper.getLight());
		message.setText(R.string.leaderboards_incentive);

		TextView ok = rootView.findViewById(R.id.btn_yes);
		ok.setTypeface(FontHelper.getBold());

		rootView.findViewById(R.id.btn_yes).setOnClickListener(this::onPositiveClicked);

		return rootView;
	}

	private void onPositiveClicked(View v) {
		// Dismisses even after the host has saved its state, where dismiss() would throw. In that
		// case the dismissal may not survive a state restore.
		dismissAllowingStateLoss();
	}
}
