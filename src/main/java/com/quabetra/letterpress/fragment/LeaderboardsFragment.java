/*
 * Shows the current user's rank summary across five leaderboards. It holds a StatsObject that
 * starts empty and is replaced by the result of a LoadUserLeaderboards request for the user id,
 * after which the adapter rebuilds its rows. Each section has an action row naming the board,
 * followed by rows for today, this week and all time. Tapping a row opens LeaderboardsDetailed
 * inside QuabetraActivity with the tapped item's title and id. The info button opens
 * LeaderboardsPopup.
 */
package com.quabetra.letterpress.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.adapter.StatActionItem;
import com.quabetra.letterpress.adapter.StatValueItem;
import com.quabetra.letterpress.adapter.VerticalPaddingItem;
import com.quabetra.letterpress.data.StatsObject;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.LoadUserLeaderboards;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

public class LeaderboardsFragment extends AbsBaseFragment {
	/**
	 * Starts as an empty object so the adapter constructor has something to read before the
	 * request completes.
	 */
	private StatsObject stats = new StatsObject();
	private LeaderboardStatsAdapter statsAdapter;

	@Override
	public String getLogTag() {
		return "LeaderboardsFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		QuabetraApp.logEvent("leaderboardsView", null);
		if (Utils.useAltLayout())
			rootView = inflater.inflate(R.layout.stats_detailed_x, container, false);
		else
			rootView = inflater.inflate(R.layout.stats_detailed, container, false);

		applyTheme();

		TextView title = rootView.findViewById(R.id.title);
		title.setTypeface(FontHelper.getLight());

		if (TextUtils.isEmpty(Utils.getStatsUserName()))
			title.setText(R.string.dashboard_go_to_leaderboards);
		else
			title.setText(Utils.getStatsTitle());

		ImageView close = rootView.findViewById(R.id.btn_close);
		close.setOnClickListener(this::closeScreen);

		TextView info = rootView.findViewById(R.id.info);
		info.setTypeface(FontHelper.getBold());
		info.setVisibility(View.VISIBLE);
		info.setOnClickListener(view -> showPopup(view));

		// The constructor builds rows immediately from the current, still empty, stats.
		statsAdapter = new LeaderboardStatsAdapter();

		ListViewEx statsListView = rootView.findViewById(R.id.listView);
		statsListView.setCacheColorHint(0);
		statsListView.setDividerHeight(0);
		statsListView.setBackground(null);
		statsListView.setAdapter(statsAdapter);
		statsListView.setOnItemClickListener((parent, view, pos, id) -> onLeaderboardClick(parent, view, pos, id));

		RunnableHelper.runInScope(new LoadUserLeaderboards(Utils.getUserId(), new HttpRequestListener() {
			@Override
			public void onRequestFinished(ServerBase req, int statusCode) {
				// Ignores results that arrive after the fragment has detached. populateItems needs
				// getString, which requires an attached fragment.
				if (getActivity() != null && isAdded()) {
					LeaderboardsFragment.this.hideSpinner();
					if (req.isFailed()) {
						LeaderboardsFragment.this.showRequestError(req, statusCode, null);
						return;
					}

					LoadUserLeaderboards loadLbReq = (LoadUserLeaderboards) req;
					// The stats must be replaced before repopulating, because populateItems reads
					// this field.
					LeaderboardsFragment.this.stats = loadLbReq.getStats();
					LeaderboardsFragment.this.statsAdapter.populateItems();
				}
			}

			@Override
			public void onRequestStarted(ServerBase req) {
				LeaderboardsFragment.this.showSpinner();
			}
		}));

		bindListScroll(statsListView);

		return rootView;
	}

	private void closeScreen(View v) {
		QuabetraApp.soundHelper.playClick();
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out);
		QuabetraApp.soundHelper.playSound(R.raw.dragon_swoosh_out);
	}

	private void showPopup(View v) {
		QuabetraApp.soundHelper.playClick();
		LeaderboardsPopup msg = new LeaderboardsPopup();
		msg.show(getActivity().getSupportFragmentManager(), "popup");
	}

	private void onLeaderboardClick(AdapterView parent, View view, int pos, long id) {
		try {
			// Only rows whose view carries a ListItem tag open details. A tag of another type
			// throws and is caught below.
			ListItem item = (ListItem) view.getTag();
			if (item == null) {
				return;
			}

			Intent intent = new Intent(getActivity(), QuabetraActivity.class);
			// The "title" and "lbid" keys match the ones LeaderboardsDetailed reads from its
			// arguments.
			intent.putExtra("classname", LeaderboardsDetailed.class.getName());
			intent.putExtra("title", item.getTitle());
			intent.putExtra("lbid", item.getUserId());
			safeStartActivity(this, intent);
		}
		catch (Exception e) {
			// Any failure while building or starting the intent is logged, and the tap then does
			// nothing.
			Debugging.e(e);
		}
	}

	private class LeaderboardStatsAdapter extends SimpleItemsAdapter {
		LeaderboardStatsAdapter() {
			populateItems();
		}

		/**
		 * Returns the no-data string when there is no rank. Otherwise it formats both rank and
		 * value with grouping separators for the default locale and substitutes them into the
		 * template's {rank} and {value} placeholders. For example, rank "1234" and value "56789"
		 * become "1,234" and "56,789" in an English locale.
		 */
		private String formatRankOrValue(String rankStat, String valueStat, int noDataRes, int dataFormatRes) {
			String rank = stats.getStat(rankStat);
			// Integer.MAX_VALUE or 0 means there is no rank yet
			if (rank.equals("2147483647") || rank.equals("0"))
				return getString(noDataRes);
			// Both stats must be plain decimal integers within int range. Otherwise parseInt
			// throws, and populateItems has no handler for it.
			String forRank = String.format("%,d", Integer.parseInt(rank));
			String forValue = String.format("%,d",
				Integer.parseInt(stats.getStat(valueStat)));
			return getString(dataFormatRes)
				.replace("{rank}", forRank)
				.replace("{value}", forValue);
		}

		/**
		 * Produces 26 rows: one leading padding, then five sections of an action row, three period
		 * rows and a padding. Within each section the periods always come in the order today, this
		 * week, all time, with the same pair of resource ids for each period.
		 */
		public void populateItems() {
			items.clear();
			items.add(new VerticalPaddingItem());

			items.add(new StatActionItem(getString(R.string.stats_games_played), "1008"));
			items.add(new StatValueItem(formatRankOrValue("todayGamesPlayedRank", "todayGamesPlayed", 2131820993, 2131821046), ""));
			items.add(new StatValueItem(formatRankOrValue("thisWeekGamesPlayedRank", "thisWeekGamesPlayed", 2131820992, 2131821045), ""));
			items.add(new StatValueItem(formatRankOrValue("allTimeGamesPlayedRank", "allTimeGamesPlayed", 2131820991, 2131821044), ""));
			items.add(new VerticalPaddingItem(8));

			items.add(new StatActionItem(getString(R.string.stats_games_won), "1009"));
			items.add(new StatValueItem(formatRankOrValue("todayGamesWonRank", "todayGamesWon", 2131820993, 2131821046), ""));
			items.add(new StatValueItem(formatRankOrValue("thisWeekGamesWonRank", "thisWeekGamesWon", 2131820992, 2131821045), ""));
			items.add(new StatValueItem(formatRankOrValue("allTimeGamesWonRank", "allTimeGamesWon", 2131820991, 2131821044), ""));
			items.add(new VerticalPaddingItem());

			items.add(new StatActionItem(getString(R.string.stats_tab_running_score), "1010"));
			items.add(new StatValueItem(formatRankOrValue("todayRunningScoreRank", "todayRunningScore", 2131820993, 2131821046), ""));
			items.add(new StatValueItem(formatRankOrValue("thisWeekRunningScoreRank", "thisWeekRunningScore", 2131820992, 2131821045), ""));
			items.add(new StatValueItem(formatRankOrValue("allTimeRunningScoreRank", "allTimeRunningScore", 2131820991, 2131821044), ""));
			items.add(new VerticalPaddingItem());

			items.add(new StatActionItem(getString(R.string.stats_unique_words_played), "1011"));
			items.add(new StatValueItem(formatRankOrValue("todayUniqueWordsRank", "todayUniqueWords", 2131820993, 2131821046), ""));
			items.add(new StatValueItem(formatRankOrValue("thisWeekUniqueWordsRank", "thisWeekUniqueWords", 2131820992, 2131821045), ""));
			items.add(new StatValueItem(formatRankOrValue("allTimeUniqueWordsRank", "allTimeUniqueWords", 2131820991, 2131821044), ""));
			items.add(new VerticalPaddingItem());

			items.add(new StatActionItem(getString(R.string.stats_unique_opponents_played), "1012"));
			items.add(new StatValueItem(formatRankOrValue("todayUniqueOpponentsRank", "todayUniqueOpponents", 2131820993, 2131821046), ""));
			items.add(new StatValueItem(formatRankOrValue("thisWeekUniqueOpponentsRank", "thisWeekUniqueOpponents", 2131820992, 2131821045), ""));
			items.add(new StatValueItem(formatRankOrValue("allTimeUniqueOpponentsRank", "allTimeUniqueOpponents", 2131820991, 2131821044), ""));
			items.add(new VerticalPaddingItem());

			// Called once after the full rebuild so the list redraws with all new rows together.
			notifyDataSetChanged();
		}
	}
	/**
	 * Logs a debug line through the SafeDK logger and then starts the activity from the fragment.
	 * A null intent is ignored.
	 */
	public static void safeStartActivity(Fragment fragment, Intent intent){
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;
		
		fragment.startActivity(intent);
	}
}
