/*
 * Holds one leaderboard entry read from a JSON object and draws it as a stats list row, binding
 * rank, user name and value into three text views.
 */
package com.quabetra.letterpress.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StatLeader extends ListItem {

	public String avatarUrl;
	public long date;
	public String leaderUserId;
	public int rank;
	public String userName;
	public int value;
	public boolean isFavorite;
	public boolean useBadWords;

	/**
	 * Each key read here must exist with the matching type, otherwise the JSON getters throw
	 * JSONException and no entry is built.
	 */
	public StatLeader(JSONObject jObj) throws JSONException {
		super(null);
		this.leaderUserId = jObj.getString("userId");
		this.userName = jObj.getString("userName");
		this.avatarUrl = jObj.getString("avatarURL");
		this.value = jObj.getInt("value");
		this.rank = jObj.getInt("rank");
		this.isFavorite = jObj.getBoolean("isFavorite");
		this.useBadWords = jObj.getBoolean("useBadWords");
		this.date = jObj.getLong("date");
	}


	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A recycled view is reused only when it carries the row id set below; any other view is
		// replaced by a newly inflated row whose text views get the light font once.
		if (convertView == null || convertView.getId() != R.id.stats_listitem_row) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stats, null);
			TextView label = (TextView) convertView.findViewById(R.id.stats_listitem_label);
			label.setTypeface(FontHelper.getLight());
			TextView score = (TextView) convertView.findViewById(R.id.stats_listitem_score);
			score.setTypeface(FontHelper.getLight());
			TextView rank = (TextView) convertView.findViewById(R.id.stats_listitem_rank);
			rank.setTypeface(FontHelper.getLight());
			convertView.setId(R.id.stats_listitem_row);
		}

		// rank
		TextView rank = (TextView) convertView.findViewById(R.id.stats_listitem_label);
		// The label view shows the rank, the score view shows the user name and the rank view
		// shows the value.
		rank.setTextColor(ThemeHelper.accentColor);
		// A zero or negative rank shows blank; a positive one gets grouping separators, so 12345
		// reads 12,345 where commas group digits.
		if (this.rank > 0) {
			rank.setText(String.format("%,d", this.rank));
		} else {
			rank.setText("");
		}

		// username
		TextView name = (TextView) convertView.findViewById(R.id.stats_listitem_score);
		name.setTextColor(ThemeHelper.accentColor);
		name.setText(userName);

		// score
		TextView scoreNumber = (TextView) convertView.findViewById(R.id.stats_listitem_rank);
		scoreNumber.setTextColor(ThemeHelper.accentColor);
		if (value > 0) {
			scoreNumber.setText(String.format("%,d", value));
		} else {
			scoreNumber.setText("");
		}
		return convertView;
	}

}
