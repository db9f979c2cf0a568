/*
 * Shows one leaderboard's today, this-week and all-time leaders. The board id and a fallback title
 * arrive in the arguments under "lbid" and "title". The adapter first fills the list with
 * placeholder rows. A LoadSummaryLeaderboards request then replaces the three leader lists and
 * repopulates the adapter. The info button opens LeaderBoardsDetailedPopup, and the close button
 * finishes the host activity.
 */
package com.quabetra.letterpress.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.adapter.VerticalPaddingItem;
import com.quabetra.letterpress.data.StatLeader;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.LoadSummaryLeaderboards;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardsDetailed extends AbsBaseFragment {
	/**
	 * The three lists below are written only by the request callback and read by populateItems.
	 * They stay null until a request succeeds, which makes each period show a placeholder row.
	 */
	private LeaderboardDetailAdapter statsAdapter;
	private List todayLeaders;
	private List weekLeaders;
	private List allTimeLeaders;

	@Override
	public String getLogTag() {
		return "LeaderboardsDetailed";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String title = "";
		// These defaults apply only when there is no arguments bundle at all. A bundle without
		// "lbid" yields null here.
		String lbid = "1010";

		QuabetraApp.logEvent("leaderboardsDetailView", null);
		if (Utils.useAltLayout())
			rootView = inflater.inflate(R.layout.stats_detailed_x, container, false);
		else
			rootView = inflater.inflate(R.layout.stats_detailed, container, false);

		applyTheme();

		Bundle args = getArguments();

		if (args != null) {
			title = args.getString("title");
			lbid = args.getString("lbid");
		}

		TextView mainTitle = rootView.findViewById(R.id.title);
		mainTitle.setTypeface(FontHelper.getLight());

		// The argument title is used only when no stats user name is set. Otherwise the stats
		// title replaces it.
		if (TextUtils.isEmpty(Utils.getStatsUserName()))
			mainTitle.setText(title);
		else
			mainTitle.setText(Utils.getStatsTitle());

		ImageView close = rootView.findViewById(R.id.btn_close);
		close.setOnClickListener(this::closeScreen);

		TextView info = rootView.findViewById(R.id.info);
		info.setTypeface(FontHelper.getBold());
		info.setVisibility(View.VISIBLE);
		info.setOnClickListener(view -> showInfoPopup(view));

		// The constructor already populates with the lists still null, so the headers and
		// placeholder rows show before the request completes.
		statsAdapter = new LeaderboardDetailAdapter();

		ListViewEx statsListView = rootView.findViewById(R.id.listView);
		statsListView.setCacheColorHint(0);
		statsListView.setDividerHeight(0);
		statsListView.setBackground(null);
		statsListView.setAdapter(statsAdapter);

		RunnableHelper.runInScope(new LoadSummaryLeaderboards(lbid, new SimpleHttpListener() {
			@Override
			public void onRequestFinished(ServerBase req, int statusCode) {
				// The callback can arrive after the fragment has left its activity. populateItems
				// calls getString, which needs an attached fragment, so nothing runs then.
				if (getActivity() != null && isAdded()) {
					LeaderboardsDetailed.this.hideSpinner();
					// On failure the spinner is hidden and an error is shown. The previous lists,
					// placeholders or not, stay on screen.
					if (req.isFailed()) {
						LeaderboardsDetailed.this.showRequestError(req, statusCode, null);
						return;
					}

					LoadSummaryLeaderboards loadLbReq = (LoadSummaryLeaderboards) req;
					LeaderboardsDetailed.this.todayLeaders = loadLbReq.getToday();
					LeaderboardsDetailed.this.weekLeaders = loadLbReq.getWeek();
					LeaderboardsDetailed.this.allTimeLeaders = loadLbReq.getAllTime();
					// populateItems reads the fields, so all three must be assigned before this
					// call.
					LeaderboardsDetailed.this.statsAdapter.populateItems();
				}
			}

			@Override
			public void onRequestStarted(ServerBase req) {
				LeaderboardsDetailed.this.showSpinner();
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

	private void showInfoPopup(View v) {
		QuabetraApp.soundHelper.playClick();
		LeaderBoardsDetailedPopup msg = new LeaderBoardsDetailedPopup();
		msg.show(getActivity().getSupportFragmentManager(), "popup");
	}

	private class LeaderboardDetailAdapter extends SimpleItemsAdapter {
		LeaderboardDetailAdapter() {
			populateItems();
		}

		/**
		 * Placeholder row for a today or this-week section with no leaders: named "No Play", with
		 * rank and value 0.
		 */
		private JSONObject createNoPlayEntry() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("userId", 0);
			json.put("userName", "No Play");
			json.put("avatarURL", "");
			json.put("value", 0);
			json.put("rank", 0);
			json.put("isFavorite", false);
			json.put("useBadWords", false);
			json.put("date", 0L);
			return json;
		}

		/**
		 * The all-time section uses a different fallback, named "Word King", with rank 1 and value
		 * 1.
		 */
		private JSONObject createWordKingEntry() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("userId", 0);
			json.put("userName", "Word King");
			json.put("avatarURL", "");
			json.put("value", 1);
			json.put("rank", 1);
			json.put("isFavorite", false);
			json.put("useBadWords", false);
			json.put("date", 0L);
			return json;
		}

		public void populateItems() {
			// Cleared first because this runs from the constructor and again from the request
			// callback. Without it, rows would be appended twice.
			items.clear();

			// Each period adds a header, its rows or one placeholder, and then padding, after one
			// leading padding. With all three lists empty this gives 10 items: 1 + 3 × 3.
			try {
				items.add(new VerticalPaddingItem());

				items.add(new PeriodHeaderItem(getString(R.string.stats_today)));
				// A null list and an empty list both fall back to the placeholder row.
				if (todayLeaders != null && todayLeaders.size() > 0)
					items.addAll(todayLeaders);
				else
					items.add(new StatLeader(createNoPlayEntry()));
				items.add(new VerticalPaddingItem());

				items.add(new PeriodHeaderItem(getString(R.string.stats_this_week)));
				if (weekLeaders != null && weekLeaders.size() > 0)
					items.addAll(weekLeaders);
				else
					items.add(new StatLeader(createNoPlayEntry()));
				items.add(new VerticalPaddingItem());

				items.add(new PeriodHeaderItem(getString(R.string.stats_all_time)));
				if (allTimeLeaders != null && allTimeLeaders.size() > 0)
					items.addAll(allTimeLeaders);
				else
					items.add(new StatLeader(createWordKingEntry()));

				items.add(new VerticalPaddingItem());

				notifyDataSetChanged();
			}
			catch (Exception e) {
				Debugging.e(e);
			}
		}
	}

	/**
	 * A non-data header row that shows a period name in bold accent-coloured text.
	 */
	private static class PeriodHeaderItem extends ListItem {
		PeriodHeaderItem(String title) {
			super(title);
		}

		@Override
		public View getView(View convertView, ViewGroup parent) {
			// A recycled view is reused only if it carries the header id. Views from other row
			// types get a fresh inflate, and setting the id below marks the view for reuse.
			if (convertView == null || convertView.getId() != R.id.layout_header) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);

				TextView title = convertView.findViewById(R.id.text_primary);
				title.setTypeface(getTypeface());

				convertView.setId(R.id.layout_header);
				// Being clickable, the header view consumes its own taps, so they do not reach the
				// list's item click handling.
				convertView.setClickable(true);
			}

			// Colour and text are reapplied on every bind because a recycled header may still show
			// another period.
			TextView title = convertView.findViewById(R.id.text_primary);
			title.setTextColor(ThemeHelper.accentColor);
			title.setText(this.title);

			return convertView;
		}

		public int getLayoutId() {
			return R.layout.list_item_header;
		}

		public Typeface getTypeface() {
			return FontHelper.getBold();
		}
	}
}
