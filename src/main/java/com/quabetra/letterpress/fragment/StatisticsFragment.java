/*
 * Shows the user's game statistics as a list. onCreateView builds the screen and creates
 * StatsAdapter, which first fills rows from an empty StatsObject. It then starts a LoadStats
 * request whose listener replaces the stats field and calls populateItems again. The info button,
 * and a popup shown once with a 200 ms delay, both open StatisticsPopup; its button1 leads to the
 * reset confirmation. Tapping any list row opens the leaderboards in a new QuabetraActivity. The
 * adapter reads the shared stats field, so a new value must be stored before populateItems runs.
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

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.adapter.StatActionItem;
import com.quabetra.letterpress.adapter.StatHeaderItem;
import com.quabetra.letterpress.adapter.StatValueItem;
import com.quabetra.letterpress.data.StatsObject;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.LoadStats;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

import java.util.Locale;

public class StatisticsFragment extends AbsBaseFragment {

    private StatsAdapter statsAdapter;
    /**
     * Created up front because the StatsAdapter constructor reads it before any request completes.
     * A successful request later replaces the whole object.
     */
    private StatsObject stats = new StatsObject();

    /**
     * Event handler for back click
     *
     * @param view View that was clicked
     */
    private void onBackClick(View view) {
        QuabetraApp.soundPlayer.playClick();

        // The transition override follows finish() so that it applies to this activity's close.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.dummy_anim, R.anim.fade_out);
        QuabetraApp.soundPlayer.play(2131755024);
    }

    /**
     * Only button1 triggers the reset confirmation; any other button id is ignored.
     */
    private void onPopupResult(int buttonId){
        if (buttonId==R.id.button1){
            showResetConfirmation();
        }
    }

    /**
     * Event handler for info click
     *
     * @param view View that was clicked
     */
    private void onInfoClick(View view) {
        QuabetraApp.soundPlayer.playClick();

        new StatisticsPopup(this::onPopupResult).show(getActivity().getSupportFragmentManager(), "popup");
    }

    private void onDelayedPopupResult(int buttonId){
        if (buttonId==R.id.button1){
            showResetConfirmation();
        }
    }

    private void showStatsPopup(){
        // The popup runs 200 ms after the view is created, when the fragment may already be
        // detached; a null activity means the popup is skipped rather than shown.
        if (getActivity()!=null) {
            new StatisticsPopup(this::onDelayedPopupResult).show(getActivity().getSupportFragmentManager(), "popup");
        }
    }
    /**
     * The position and id are ignored, so every row opens the leaderboards, header rows included.
     * The hosting activity learns which fragment to show from the "classname" extra.
     */
    private void openLeaderboards(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), QuabetraActivity.class);
        intent.putExtra("classname", LeaderboardsFragment.class.getName());
        startActivity(intent);
    }

    /**
     * Displays reset statistics confirmation dialog
     */
    private void showResetConfirmation() {
        showSecondaryMessage(getString(R.string.statPopup_resetStatsTitle),
                getString(R.string.statPopup_resetStatsMessage),
                getString(R.string.global_resetButton),
                getString(R.string.statPopup_resetStatsCancelButton),
                new Message.OnClickMessageButtonListener() {
                    @Override
                    public void onButtonClick(int id) {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QuabetraApp.logEvent("statsView", null);

        // Picks one of two layouts; ThemeFragment inflates the same pair.
        rootView = inflater.inflate(Utils.useAlternateLayout() ? R.layout.fragment_statistics_1 : R.layout.fragment_statistics, container, false);
        applyTheme();

        final TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());

        // With no stored user name the generic statistics title is used; otherwise the title shows
        // the display name, a separate value from the one tested.
        if (TextUtils.isEmpty(Utils.getUserName()))
            title.setText(R.string.G_m_statistics);
        else
            title.setText(Utils.getDisplayName());

        ImageView back = rootView.findViewById(R.id.leftButton);
        back.setOnClickListener(this::onBackClick);

        TextView info = rootView.findViewById(R.id.info);
        info.setTypeface(FontHelper.getBold());
        info.setVisibility(View.VISIBLE);
        info.setOnClickListener(this::onInfoClick);

        // The flag is stored before the popup is scheduled, so the popup is attempted only on the
        // first visit. If the fragment detaches within the delay, the popup never appears.
        if (!Utils.getBooleanPref("stats-popup-shown", false)){
            Utils.setBooleanPref("stats-popup-shown",true);
            QuabetraApp.postDelayedToUiHandler(this::showStatsPopup, 200);
        }

        // The constructor fills the rows from the current, still empty, stats, so the list has
        // content before the request returns.
        statsAdapter = new StatsAdapter();

        ListViewEx listView = rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackground(null);
        listView.setAdapter(statsAdapter);
        listView.setOnItemClickListener(this::openLeaderboards);

        //displays statistics
        RunnableHelper.runInScope(new LoadStats(Utils.getUserId(),
                        new HttpRequestListener() {
                            @Override
                            public void onRequestStarted(ServerBase httpRequest) {
                                showSpinner();
                            }

                            @Override
                            public void onRequestFinished(ServerBase httpRequest, int statusCode) {
                                // The response can arrive after the fragment has left its
                                // activity. Returning early avoids touching views or resources in
                                // that state; the spinner is then left as it was.
                                if (getActivity() == null || !isAdded())
                                    return;

                                hideSpinner();

                                // On failure the stats field and the list keep their previous
                                // contents.
                                if (httpRequest.isFailed())
                                    showRequestError(httpRequest, statusCode, null);
                                else {
                                    // The field is assigned before populateItems because the
                                    // adapter reads it rather than taking the stats as a
                                    // parameter.
                                    stats = ((LoadStats)httpRequest).getStats();
                                    statsAdapter.populateItems();
                                }
                            }
                        }
                )
        );

        bindListScroll(listView);

        return rootView;
    }

    @Override
    public String getLogTag() {
        return "StatisticsFragment";
    }

    /**
     * The statistics adapter
     */
    private class StatsAdapter extends SimpleItemsAdapter {
        StatsAdapter() {
            populateItems();
        }

        /**
         * Rebuilds all rows from scratch each call, so calling it again after a request does not
         * duplicate rows. Every numeric stat goes through Integer.parseInt, which throws
         * NumberFormatException on a missing or non-numeric value.
         */
        public void populateItems() {
            int gamesPlayed = Integer.parseInt(stats.getStat("statsGamesPlayed"));
            int gamesWon = Integer.parseInt(stats.getStat("statsGamesWon"));

            items.clear();
            items.add(new StatHeaderItem(getString(R.string.statGroup_recordHeader)));
            // "%,d" groups digits using the default locale, e.g. 1234567 becomes "1,234,567" in
            // English.
            items.add(new StatValueItem(getString(R.string.statItem_gamesPlayed), String.format("%,d", gamesPlayed)));
            items.add(new StatValueItem(getString(R.string.statItem_gamesWon), String.format("%,d", gamesWon)));
            // Games lost is derived rather than read: 10 played and 7 won gives 3.
            items.add(new StatValueItem(getString(R.string.statItem_gamesLost), String.format("%,d", gamesPlayed - gamesWon)));

            float winRateValue = 0f;

            // Without this guard, 0 games would compute 0/0 in float and print "NaN"; the default
            // keeps it at 0.00%.
            if (gamesPlayed > 0)
                winRateValue = (gamesWon * 100f / gamesPlayed);

            // Two decimals with a percent sign appended, e.g. 2 won of 3 played gives 66.666… and
            // is shown as "66.67%".
            items.add(new StatValueItem(getString(R.string.statItem_winRate), String.format("%.02f", winRateValue) + "%"));

            items.add(new StatValueItem(getString(R.string.leaderboard_steps_title),
                    String.format("%,d", Integer.parseInt(stats.getStat("statsRunningScore")))));
            items.add(new StatValueItem(getString(R.string.leaderboard_total_words_title),
                    String.format("%,d", Integer.parseInt(stats.getStat("statsUniqueWordsPlayed")))));
            items.add(new StatValueItem(getString(R.string.leaderboard_unique_wins_title),
                    String.format("%,d", Integer.parseInt(stats.getStat("statsUniqueOpponentsBeaten")))));

            // This action row has no handler of its own; taps reach it through the list's item
            // click listener, like every other row.
            items.add(new StatActionItem(getString(R.string.action_openLeaderboard), null).setPadding(24, 24));

            items.add(new StatHeaderItem(getString(R.string.statGroup_mostCommonWords)));

            int count = stats.getWordCount();

            // A single placeholder row stands in for an empty word list.
            if (count == 0)
                items.add(new StatValueItem(getString(R.string.statItem_none), ""));
            else
                for (int i = 0; i < count; i++) {
                    // Each word entry is split at ":" into a word and a count, e.g. "quartz:12"
                    // gives the row "quartz" with "12". An entry without a colon throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric count throws
                    // NumberFormatException.
                    String[] word = stats.getWord(i).split(":");

                    // Lowercasing with Locale.ENGLISH keeps the result independent of the device
                    // locale; a Turkish locale, for example, would turn "I" into a dotless i.
                    items.add(new StatValueItem(word[0].toLowerCase(Locale.ENGLISH), String.format("%,d", Integer.parseInt(word[1]))));
                }

            // Needed on both the first fill and the refill after loading, so the ListView redraws
            // with the new rows.
            notifyDataSetChanged();
        }
    }
}
