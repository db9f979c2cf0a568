/*
 * Lists the players the local cache marks as blocking invites, under a help text row. The adapter
 * fills itself from PlayerCache as soon as it is built, so cached entries show at once;
 * ListFavorites.fetchBlocked then asks the server, showing the spinner while it runs and
 * rebuilding the list on success. onResume rebuilds again so the rows follow the cache each time
 * the screen returns. Row clicks go to the ListItem stored as each row view's tag.
 */
package com.quabetra.letterpress.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.adapter.FavoriteItem;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.adapter.TextItem;
import com.quabetra.letterpress.data.FavoriteObject;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ListFavorites;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

import java.util.ArrayList;

public class BlockedPlayersFragment extends AbsBaseFragment {

    /**
     * Created in onCreateView; onResume and the fetch listener both rebuild it, so it must exist
     * before either runs.
     */
    private FavoritesAdapter adapter;

    private void onBackClicked(View v) {
        QuabetraApp.soundHelper.playClick();
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
        QuabetraApp.soundHelper.playSound(R.raw.createalert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets get a separate layout; both must hold the title, close and list ids used below.
        rootView = inflater.inflate(Utils.isTablet() ? R.layout.fragment_blocked_players_sw600 : R.layout.fragment_blocked_players, container, false);
        applyTheme();

        TextView textView = rootView.findViewById(R.id.title);
        textView.setTypeface(FontHelper.getLight());
        textView.setText(R.string.blocked_players);

        ImageView imageView = rootView.findViewById(R.id.close);
        imageView.setColorFilter(ThemeHelper.accentColor);
        imageView.setOnClickListener(this::onBackClicked);

        adapter = new FavoritesAdapter();
        ListViewEx listView = rootView.findViewById(R.id.list);
        // Transparent cache hint, no dividers and no background, so the list draws only its rows
        // over the themed screen.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackground(null);

        listView.setAdapter(adapter);
        // Relies on every row view carrying its ListItem as the tag; the click is handed to that
        // item.
        listView.setOnItemClickListener((adapterView, view, position, id) -> ((ListItem) view.getTag()).onClick());

        ListFavorites.fetchBlocked(new HttpRequestListener() {
            @Override
            public void onRequestFinished(ServerBase base, int code) {
                // Skips all work once the fragment is detached, since hiding the spinner and
                // rebuilding rows need its views and resources. A failed fetch keeps the rows
                // built from the cache.
                if(BlockedPlayersFragment.this.getActivity() != null && BlockedPlayersFragment.this.isAdded()) {
                    BlockedPlayersFragment.this.hideSpinner();
                    if(!base.isFailed()) {
                        BlockedPlayersFragment.getAdapter(BlockedPlayersFragment.this).rebuildItems();
                    }
                }
            }

            @Override
            public void onRequestStarted(ServerBase base) {
                BlockedPlayersFragment.this.showSpinner();
            }
        });

        bindListScroll(listView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.rebuildItems();
    }

    @Override
    public String getLogTag() {
        return "BlockedPlayersFragment";
    }

    /**
     * Static accessor used by the anonymous listener to reach the private adapter field.
     */
    static FavoritesAdapter getAdapter(BlockedPlayersFragment fragment) {
        return fragment.adapter;
    }

    private class FavoritesAdapter extends SimpleItemsAdapter {
        public FavoritesAdapter() {
            super();
            rebuildItems();
        }

        /**
         * Clears and refills every row each call: the help text first, then one row per blocked
         * player, and finally notifies the list.
         */
        void rebuildItems() {
            items.clear();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            String help = getString(R.string.blocked_players_help);
            // The help string must contain "{i}"; with index -1, substring(0, -1) throws.
            int index = help.indexOf("{i}");
            spannableStringBuilder.append(help.substring(0, index));
            int start = spannableStringBuilder.length();
            // "{i}" becomes a single "i" in the highlight color and bold. For example, "A {i} B"
            // gives index 2 and start = 2, the span covers 2..3, and the text continues from index
            // 5 with " B".
            spannableStringBuilder.append("i");
            ForegroundColorSpan foreground = new ForegroundColorSpan(ThemeHelper.highlightColor);
            spannableStringBuilder.setSpan(foreground, start, start + 1, 0);
            StyleSpan span = new StyleSpan(Typeface.BOLD);
            spannableStringBuilder.setSpan(span, start, start + 1, 0);
            spannableStringBuilder.append(help.substring(index + 3));

            items.add(new TextItem(spannableStringBuilder));

            // Counts only rows actually added, so colors alternate among shown rows: the first,
            // third and fifth get the highlight color, the others the secondary color.
            int i = 0;
            ArrayList<Player> players = new ArrayList<Player>();
            PlayerCache.getInstance().collectPlayersBlockingInvites(players);
            for(Player player : players) {
                // Players that are not FavoriteObject are skipped and do not advance the color
                // counter.
                if((player instanceof FavoriteObject)) {
                    items.add(new FavoriteItem((FavoriteObject) player, i % 2 == 0 ? ThemeHelper.highlightColor : ThemeHelper.secondaryColor));
                    i++;
                }
            }
            notifyDataSetChanged();
        }
    }
}
