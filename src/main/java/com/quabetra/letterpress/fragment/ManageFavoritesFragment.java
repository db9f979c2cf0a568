/*
 * Shows the favorites screen as a list with an explanatory header, an add-favorite row, the cached
 * favorite players sorted by name, and a footer that links to blocked players.
 * FavoritesAdapter.rebuildItems fills the list from PlayerCache after the favorites request
 * succeeds, and again on each resume. Tapping the add row opens AddFavoriteFragment in a new
 * QuabetraActivity. Tapping a favorite generates 25 letters and sends a CreateMatch request; its
 * listener, built for this fragment, hands the match id back as the activity result. The back
 * arrow finishes the activity with a slide animation.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.adapter.FavoriteItem;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.adapter.TextItem;
import com.quabetra.letterpress.data.FavoriteObject;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.data.ServerData;
import com.quabetra.letterpress.game.LetterGenerator;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ShareHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CreateMatch;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ListFavorites;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

import java.util.ArrayList;
import java.util.Collections;

public class ManageFavoritesFragment extends AbsBaseFragment {

    /**
     * Created in onCreateView and used by both the request callback and onResume, so onResume
     * relies on the view having been created first.
     */
    private FavoritesAdapter adapter;

    @Override
    public String getLogTag() {
        return "ManageFavoritesFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is picked by Utils.useAlternateLayout(); both layouts must provide the title,
        // back and list views looked up below.
        rootView = inflater.inflate(Utils.useAlternateLayout() ? 2131427363 : 2131427360, container, false);

        applyTheme();

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());
        title.setText(2131820745);

        ImageView back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(v -> onBackClicked(v));

        adapter = new FavoritesAdapter();

        ListViewEx list = (ListViewEx) rootView.findViewById(R.id.list);
        list.setCacheColorHint(0);
        list.setDividerHeight(0);
        list.setBackground(null);
        list.setAdapter(adapter);

        list.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));

        // Favorites are fetched from the server, but the rows are built from PlayerCache, not from
        // the response, once the request succeeds.
        ListFavorites.loadFavorites(new HttpRequestListener() {
            @Override
            public void onRequestFinished(ServerBase serverBase, int errorCode) {
                // The callback can arrive after the fragment has left its activity, so it is
                // ignored unless an activity is present and the fragment is added; rebuildItems
                // calls getString, which needs that attachment.
                if (getActivity() != null && isAdded()) {
                    hideSpinner();

                    if (serverBase.isFailed()) {
                        showRequestError(serverBase, errorCode, null);
                    } else {
                        adapter.rebuildItems();
                    }
                }
            }

            @Override
            public void onRequestStarted(ServerBase serverBase) {
                showSpinner();
            }
        });

        bindListScroll(list);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so the list shows whatever favorites PlayerCache holds at that
        // moment, for example after coming back from a screen started here.
        adapter.rebuildItems();
    }

    private void onBackClicked(View v) {
        // Sounds are stopped before the closing sound is played, so stopAll does not cut that
        // sound off.
        QuabetraApp.soundHelper.stopAll();

        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        QuabetraApp.soundHelper.playSound(2131755024);
    }

    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        // Each row view carries its ListItem as its tag, as AddFavoriteItem.getView sets it; the
        // item's user id decides the action.
        ListItem item = (ListItem) view.getTag();
        String userId = item.getUserId();

        // The string "addfavorite" is what AddFavoriteItem passes to the ListItem constructor;
        // rows that are neither that item nor a FavoriteItem do nothing when tapped.
        if ("addfavorite".equals(userId)) {
            Intent intent = new Intent(getActivity(), QuabetraActivity.class);
            intent.putExtra("classname", AddFavoriteFragment.class.getName());
            safeStartActivity(getActivity(), intent);

        } else if (item instanceof FavoriteItem) {
            startMatchAsync(userId);
        }
    }

    private void startMatch(String userId) {
        // The 25 generated letter codes go into ServerData, which yields both the letter string
        // and the JSON payload that CreateMatch sends with the favorite's user id.
        int[] letters = new int[25];
        LetterGenerator.generateLetters(letters, 25);

        ServerData serverData = new ServerData(letters);
        String letterStr = serverData.getLetters();
        String data = serverData.toJson();

        // A CreateMatchListener built with this fragment hides the spinner and, on success, sets
        // the match id as the activity result instead of broadcasting it, then closes the screen.
        CreateMatch createMatch = new CreateMatch(letterStr, data, userId, new CreateMatchListener(this));
        createMatch.run();
    }

    private void startMatchAsync(String userId) {
        // The spinner is shown before the work is handed to RunnableHelper.runInScope;
        // CreateMatchListener hides it when the request finishes.
        showSpinner();

        RunnableHelper.runInScope(() -> startMatch(userId));
    }

    // Logs the call and ignores a null intent before starting the activity
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private class FavoritesAdapter extends SimpleItemsAdapter {

        FavoritesAdapter() {
        }

        public void rebuildItems() {
            // The list is rebuilt from scratch in a fixed order: header text, add-favorite row,
            // sorted favorites, footer text.
            items.clear();

            // Replaces the {i} and {here} placeholders with styled text
            {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String message = getString(2131820744);
                // The string resource must contain "{i}" with "{here}" later on; if either is
                // missing, indexOf returns -1 and substring throws. The +3 and +6 skip the
                // placeholder lengths.
                int placeholderPos = message.indexOf("{i}");
                sb.append(message.substring(0, placeholderPos));
                message = message.substring(placeholderPos + 3);

                // Example: for "Tap {i} then {here}." the builder holds "Tap ", so the bold "i"
                // spans 4 to 5; in the rest, " then {here}.", "{here}" sits at 6, so " then " is
                // appended, "here" spans 11 to 15, and "." follows.
                int pos = sb.length();
                sb.append("i");
                sb.setSpan(new ForegroundColorSpan(ThemeHelper.highlightColor), pos, pos + 1, 0);
                sb.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + 1, 0);

                placeholderPos = message.indexOf("{here}");
                sb.append(message.substring(0, placeholderPos));
                pos = sb.length();
                sb.append("here");
                // The "here" link opens the share dialog and logs the share event; updateDrawState
                // only sets the color, so the link is drawn without the default underline.
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ShareHelper.showShareDialog(getActivity());

                        QuabetraApp.logEvent("sharedAppFromFavs", null);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ThemeHelper.highlightColor);
                    }
                }, pos, pos + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(message.substring(placeholderPos + 6));

                items.add(new TextItem(sb).setVerticalPadding(16, 16).setHorizontalPadding(24, 24).setTextSize(16));
            }

            items.add(new AddFavoriteItem());

            ArrayList<Player> players = new ArrayList<>();
            PlayerCache.getInstance().collectFavoritePlayers(players);
            // Sorted by user name ignoring case, so the row order does not depend on the order the
            // cache returns.
            Collections.sort(players, (o1, o2) -> o1.userName.compareToIgnoreCase(o2.userName));

            // The counter starts at 1 and advances only for added favorites, so the first favorite
            // gets the secondary color, the second the highlight color, and they keep alternating
            // even when entries are skipped.
            int i = 1;

            for (Object obj : players) {
                // Collected entries that are not FavoriteObject instances are left out.
                if (obj instanceof FavoriteObject) {
                    FavoriteObject player = (FavoriteObject) obj;
                    items.add(new FavoriteItem(player, (i % 2) == 0 ? ThemeHelper.highlightColor : ThemeHelper.secondaryColor));
                    i++;
                }
            }

            {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String message = getString(2131820743);
                // Same placeholder rule as the header: the resource must contain "{here}". This
                // link opens BlockedPlayersFragment in a new QuabetraActivity.
                int placeholderPos = message.indexOf("{here}");
                sb.append(message.substring(0, placeholderPos));
                int pos = sb.length();
                sb.append("here");
                sb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(getActivity(), QuabetraActivity.class);
                        intent.putExtra("classname", BlockedPlayersFragment.class.getName());
                        safeStartActivity(getActivity(), intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ThemeHelper.highlightColor);
                    }
                }, pos, pos + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(message.substring(placeholderPos + 6));

                items.add(new TextItem(sb).setVerticalPadding(8, 16));
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Row that starts the add-favorite flow; its second constructor argument is the id
     * onItemClicked checks.
     */
    private class AddFavoriteItem extends ListItem {

        AddFavoriteItem() {
            super("", "addfavorite");
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // A recycled view is reused only if it carries the addfavorite id, which is set after
            // inflating here, so a view recycled from another row type is replaced rather than
            // repainted.
            if (convertView == null || convertView.getId() != R.id.addfavorite) {
                convertView = LayoutInflater.from(getContext()).inflate(2131427506, null);
                ((TextView) convertView.findViewById(R.id.text)).setTypeface(FontHelper.getBold());
                convertView.setId(R.id.addfavorite);
            }

            ((TextView) convertView.findViewById(R.id.text)).setTextColor(ThemeHelper.accentColor);
            ((ImageView) convertView.findViewById(R.id.icon)).setColorFilter(ThemeHelper.accentColor);

            ImageView btn = (ImageView) convertView.findViewById(R.id.button);
            btn.setColorFilter(ThemeHelper.primaryColor);

            int backgroundId;
            // The button background is chosen by theme name; "light" and any unlisted theme share
            // the default drawable.
            switch (ThemeHelper.getCurrentTheme()) {
                case "dark":
                    backgroundId = 2131165433;
                    break;
                case "pink":
                    backgroundId = 2131165438;
                    break;
                case "forest":
                    backgroundId = 2131165435;
                    break;
                case "glow":
                    backgroundId = 2131165436;
                    break;
                case "contrast":
                    backgroundId = 2131165432;
                    break;
                case "pop":
                    backgroundId = 2131165439;
                    break;
                case "retro":
                    backgroundId = 2131165440;
                    break;
                case "light":
                default:
                    backgroundId = 2131165437;
                    break;
            }

            btn.setBackground(getResources().getDrawable(backgroundId));

            // The tag lets onItemClicked find this item from the clicked view.
            convertView.setTag(this);
            return convertView;
        }
    }
}
