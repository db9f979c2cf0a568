/*
 * Builds the screen for starting a new match: a list of action rows and opponent rows that
 * GameListAdapter fills from the player and group caches. With no group id set, the list offers
 * random, favorite and bot actions, followed by the direct-play favorites. With a group id set, it
 * offers a random group match and the group's other active members. Each row view is tagged with a
 * string, and onItemClick either opens another screen for that tag or calls startNewMatch, which
 * sends a CreateMatch request with 25 freshly generated letters. onCreateView loads favorites or
 * groups from the server and refreshes the list when that request finishes, and onResume refreshes
 * the list again from the caches.
 */
package com.quabetra.letterpress.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.DialogFragment;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.data.GroupCache;
import com.quabetra.letterpress.data.GroupMember;
import com.quabetra.letterpress.data.ImageCache;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.data.ServerData;
import com.quabetra.letterpress.game.LetterGenerator;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ImageHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CreateMatch;
import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ListFavorites;
import com.quabetra.letterpress.server.ListGroups;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.AvatarIcon;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

import java.util.ArrayList;
import java.util.Collections;

public class NewGameFragment extends AbsBaseFragment {

    /**
     * Row ids that are also used as view tags. As final fields set from literals they are constant
     * expressions, so the switch statements in getView and onItemClick can use them as case
     * labels. onItemClick treats any other string tag as a player's user id.
     */
    final String ID_USER_RANDOM = "auto";
    final String ID_USER_FRIEND = "favorite";
    final String ID_USER_BOT = "bot";

    /**
     * Created in onCreateView and null until then, which is why onResume checks it.
     */
    private GameListAdapter adapter;


    /**
     * Action row whose title and subtitle are read from string resources in the constructor, so it
     * must be built while the fragment is attached and getString has a context.
     */
    private class SubtitledActionItem extends ListItem {

        String subtitle;

        SubtitledActionItem(int titleId, int subtitleId, String id) {
            super(getString(titleId), id);
            subtitle = getString(subtitleId);
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // A convertView is reused only if this class built it, which the prompt_view id marks;
            // a recycled player row is inflated afresh instead. Fonts are set once at inflation,
            // while colours, text and icon are set again on every bind.
            if (convertView == null || convertView.getId()!= R.id.prompt_view) {
                convertView = LayoutInflater.from(getContext()).inflate(2131427525, null);

                TextView titleView = ((TextView)convertView.findViewById(2131231319));
                titleView.setTypeface(FontHelper.getBold());

                TextView subtitleView = ((TextView)convertView.findViewById(R.id.text2));
                subtitleView.setTypeface(FontHelper.getLight());

                convertView.setId(R.id.prompt_view);
            }

            TextView titleView = ((TextView)convertView.findViewById(2131231319));
            titleView.setTextColor(ThemeHelper.accentColor);
            titleView.setText(title);


            TextView subtitleView = ((TextView)convertView.findViewById(R.id.text2));
            subtitleView.setTextColor(ThemeHelper.accentColor);
            subtitleView.setText(subtitle);

            convertView.findViewById(R.id.icon).setBackgroundColor(ThemeHelper.accentColor);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            imageView.setColorFilter(ThemeHelper.primaryColor);

            int iconResId = 0;
            int padding = 0;

            // Chooses the icon and padding from the row id; an id that matches no case leaves
            // resource 0 and padding 0. The random row gets 24dp padding and the others get 20dp.
            switch (userId)
            {
                case ID_USER_BOT:
                    iconResId = 2131165469;
                    padding = Utils.dpToPx(20);
                    break;
                case ID_USER_RANDOM:
                    iconResId = 2131165468;
                    padding = Utils.dpToPx(24);
                    break;
                case ID_USER_FRIEND:
                    iconResId = 2131165471;
                    padding = Utils.dpToPx(20);
                    break;
            }

            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(iconResId);

            // onItemClick reads this tag to decide what the row does.
            convertView.setTag(userId);
            return convertView;
        }
    }


    /**
     * Row for one opponent. Its colour is fixed at construction by the alternation in
     * GameListAdapter, and it passes an empty id to ListItem, so clicks are routed by the userId
     * tag set on its view.
     */
    private class PlayerItem extends ListItem {

        Player player;
        int color;

        PlayerItem(Player player, int color) {
            super(player.userName, "");
            this.player = player;
            this.color = color;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // As with the action rows, a view is reused only when it carries the player_view id.
            // The info click listener is attached once per inflated view and reads the PlayerItem
            // from the tag at click time, so it acts for whichever player the view is currently
            // bound to.
            if (convertView == null || convertView.getId()!= R.id.player_view) {
                final Context context = parent.getContext();
                convertView = LayoutInflater.from(context).inflate(2131427526, null);

                TextView titleView = ((TextView)convertView.findViewById(2131231135));
                titleView.setTypeface(FontHelper.getBold());
                titleView.setTextColor(ThemeHelper.accentColor);

                TextView statsView = ((TextView)convertView.findViewById(R.id.stats));
                statsView.setTypeface(FontHelper.getLight());
                statsView.setTextColor(ThemeHelper.accentColor);


                convertView.findViewById(R.id.color).setBackgroundColor(color);
                // The icon background is a drawable tinted with the theme's primary colour, set
                // once when the view is inflated.
                convertView.findViewById(R.id.icon_background).setBackground(Utils.getTintedDrawable(2131165433, ThemeHelper.primaryColor));

                AvatarIcon avatar = (AvatarIcon) convertView.findViewById(2131230838);
                avatar.setBackgroundColor(color);

                TextView infoView = (TextView)convertView.findViewById(R.id.info);
                infoView.setTypeface(FontHelper.getBold());
                infoView.setOnClickListener(view -> {
                    // Only group-member rows set this tag further down; for any other tag the
                    // click does nothing.
                    if (view.getTag() instanceof PlayerItem) {
                        Intent intent = new Intent(context, QuabetraActivity.class);
                        intent.putExtra("classname", ProfileFragment.class.getName());
                        intent.putExtra("player-name", ((PlayerItem) view.getTag()).player.userName);
                        intent.putExtra("userid", ((PlayerItem) view.getTag()).player.userId);

                        // Passes the current group, if there is one, to the profile screen.
                        if (!TextUtils.isEmpty(Utils.getGroupId())) {
                            intent.putExtra("groupid", Utils.getGroupId());
                        }

                        NewGameFragment.PlayerItem.startActivityChecked(context, intent);
                    }
                });

                convertView.setId(R.id.player_view);
            }

            ((TextView) convertView.findViewById(2131231135)).setText(player.userName);


            // A negative game count leaves the stats text unset. For example, 5 played and 3 won
            // gives "5 matches, 3W-2L", and 0 played gives "0 matches" with no record.
            if (player.gamesPlayed >= 0) {
                StringBuilder statsString = new StringBuilder();

                statsString.append(player.gamesPlayed);
                statsString.append(" ");
                statsString.append("matches");

                if (player.gamesPlayed > 0) {
                    statsString.append(", ");
                    statsString.append(player.gamesWon);
                    statsString.append("W");
                    statsString.append("-");
                    statsString.append(player.gamesPlayed - player.gamesWon);
                    statsString.append("L");
                }
                ((TextView) convertView.findViewById(R.id.stats)).setText(statsString);
            }

            ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);

            // Tries the image cache first. On a miss it logs the URL and, when the URL is
            // non-empty, hands it to ImageHelper to load into iconView.
            Bitmap bitmap = ImageCache.getInstance().loadBitmap(player.getAvatarUrl());

            iconView.setImageBitmap(bitmap);

            if (bitmap == null) {
                Log.e(getLogTag(), "bitmap == null, _player.getAvatarURL()=" + player.getAvatarUrl());
                if (!TextUtils.isEmpty(player.getAvatarUrl())) {
                    ImageHelper.loadUrl(player.getAvatarUrl(), getActivity(), iconView);
                }
            }

            // Group members get a visible info button that opens their profile; the click listener
            // above reads this PlayerItem tag.
            if (player instanceof GroupMember) {
                TextView info = (TextView) convertView.findViewById(R.id.info);
                info.setTextColor(ThemeHelper.highlightColor);
                info.setBackgroundResource(ThemeHelper.backgroundResId);
                info.setVisibility(View.VISIBLE);
                info.setTag(this);
            }

            // With the user id as its tag, the row makes onItemClick start a match against this
            // player.
            convertView.setTag(player.userId);
            return convertView;
        }

        // Logs the call and skips null intents.
        public static void startActivityChecked(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            context.startActivity(intent);
        }
    }


    class GameListAdapter extends SimpleItemsAdapter {

        /**
         * Rebuilds every row from scratch and then notifies the list view. It reads only the local
         * caches; onCreateView calls it again once its server request has finished.
         */
        public void refresh() {
            items.clear();

            if (TextUtils.isEmpty(Utils.getGroupId())) {
                items.add(new SubtitledActionItem(2131820612, 2131820611, ID_USER_RANDOM));
                items.add(new SubtitledActionItem(2131820740, 2131820739, ID_USER_FRIEND));
                items.add(new SubtitledActionItem(2131820624, 2131820623, ID_USER_BOT));

                ArrayList<Player> favorites = new ArrayList<>();

                PlayerCache.getInstance().collectFavoritePlayers(favorites);


                // Sorts favorites by name, ignoring case, so "bob" comes before "Carol".
                Collections.sort(favorites, (o1, o2) -> o1.userName.compareToIgnoreCase(o2.userName));

                // size counts only the player rows actually added, so colours alternate highlight,
                // secondary, highlight across the visible rows even when some favorites are
                // skipped. For example, favorites A (direct play), B (not direct play) and C
                // (direct play) give A highlight and C secondary.
                int size = 0;

                for (Player p : favorites) {
                    if (p.isDirectPlay()) {
                        int color;
                        if (size % 2 == 0) {
                            color = ThemeHelper.highlightColor;
                        }
                        else {
                            color = ThemeHelper.secondaryColor;
                        }

                        items.add(new PlayerItem(p, color));
                        size++;
                    }
                }
            }
            else {
                // Group mode has a single random action, with its own title but the same subtitle
                // resource as the random row outside a group.
                items.add(new SubtitledActionItem(2131820768, 2131820611, ID_USER_RANDOM));

                int size = 0;

                // Expects GroupCache to hold the current group already; inactive members and the
                // signed-in user are left out.
                for (GroupMember p : GroupCache.instance.getGroup(Utils.getGroupId()).getMembers()) {
                    if (p.isActive() && !p.userId.equals(Utils.getUserId())) {
                        int color;
                        if (size % 2 == 0) {
                            color = ThemeHelper.highlightColor;
                        }
                        else {
                            color = ThemeHelper.secondaryColor;
                        }

                        items.add(new PlayerItem(p, color));
                        size++;
                    }
                }
            }

            notifyDataSetChanged();
        }
    }


    @Override
    public String getLogTag() {
        return "NewGameFragment";
    }


    /**
     * overridePendingTransition is called directly after finish so that the slide animation
     * applies to this close.
     */
    private void onCloseClicked(View v) {
        QuabetraApp.soundHelper.onButtonPress();
        getActivity().finish();

        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        QuabetraApp.soundHelper.playSound(2131755024);
    }


    /**
     * Shows the help popup for the current mode on request; unlike the automatic popups, it leaves
     * their seen-flags unchanged.
     */
    private void onInfoClicked(View v) {
        QuabetraApp.soundHelper.onButtonPress();

        DialogFragment d;
        if (TextUtils.isEmpty(Utils.getGroupId())) {
            d = new NewGamePopup();
        }
        else {
            d = new NewGroupGamePopup();
        }

        d.show(getActivity().getSupportFragmentManager(), "popup");
    }


    /**
     * Callback of the empty-group message dialog: only button1 opens group management, and any
     * other button does nothing more.
     */
    private void openGroupManagement(int button) {
        switch (button) {
            case R.id.button1:
                Intent intent = new Intent(getActivity(), QuabetraActivity.class);
                intent.putExtra("classname", ManageMyGroupFragment.class.getName());

                NewGameFragment.startActivityChecked(getActivity(), intent);
                break;
            default:
                break;
        }
    }


    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a String tag are ignored. A tag equal to one of the ID constants triggers
        // that action; any other tag is a player's user id.
        if (view.getTag() instanceof String) {
            String rowId = (String)view.getTag();

            switch (rowId) {
                case ID_USER_RANDOM:
                    // In group mode, a random match needs at least one player in the group, so an
                    // empty group gets a message that offers group management instead.
                    if (!TextUtils.isEmpty(Utils.getGroupId())) {
                        if (GroupCache.instance.getGroup(Utils.getGroupId()).getPlayerCount() == 0) {
                            showMessageDialog(getString(2131820856), getString(2131820855),
                                    getString(2131820853), getString(2131820854),
                                    this::openGroupManagement);
                            return;
                        }
                    }
                    // Passes a null user id, which asks for a match with no chosen opponent.
                    startNewMatch(null);
                    break;
                case ID_USER_BOT:
                    // The bot and favorite pickers are both opened for a result with request code
                    // 100.
                    Intent intent = new Intent(getActivity(), QuabetraActivity.class);
                    intent.putExtra("classname", BotPlayersFragment.class.getName());

                    NewGameFragment.startActivityForResultChecked(getActivity(), intent, 100);
                    break;
                case ID_USER_FRIEND:
                    intent = new Intent(getActivity(), QuabetraActivity.class);
                    intent.putExtra("classname", ManageFavoritesFragment.class.getName());

                    NewGameFragment.startActivityForResultChecked(getActivity(), intent, 100);
                    break;
                default:
                    startNewMatch(rowId);
                    break;
            }
        }
    }


    /**
     * The seen-flag is cleared only after show succeeds. If showing throws, for example because
     * the activity's state has already been saved, the exception is logged and the popup is
     * offered again next time.
     */
    private void showNewGamePopup() {
        try {
            new NewGamePopup().show(getActivity().getSupportFragmentManager(), "popup");

            Utils.setBooleanPref("new-game-popup", false);
        }
        catch (Exception e) {
            Debugging.logException(e);
        }
    }


    /**
     * Group counterpart of showNewGamePopup, with its own seen-flag.
     */
    private void showNewGroupGamePopup() {
        try {
            new NewGroupGamePopup().show(getActivity().getSupportFragmentManager(), "popup");

            Utils.setBooleanPref("new-group-game-popup", false);
        }
        catch (Exception e) {
            Debugging.logException(e);
        }
    }


    /**
     * Generates 25 letter codes and wraps them in ServerData. It then sends both the letter string
     * and the JSON form, together with the opponent id, in a CreateMatch request that reports to a
     * CreateMatchListener.
     */
    private void createMatch(String userid) {
        int[] letters = new int[25];

        LetterGenerator.generateLetters(letters, letters.length);

        ServerData serverdata = new ServerData(letters);

        String startingLetters = serverdata.getLetters();
        String data = serverdata.toJson();


        CreateMatchListener listener = new CreateMatchListener(NewGameFragment.this);

        CreateMatch request = new CreateMatch(startingLetters, data, userid, listener);
        request.run();
    }


    private void startNewMatch(String userid) {
        // Shows the spinner before the match request is scheduled; this method never hides it.
        showSpinner();

        RunnableHelper.runInScope(() -> {
            createMatch(userid);
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code is handled the same way: an OK result carrying a non-empty matchid is
        // broadcast as a start_new_game intent, and the screen then closes with the slide
        // animation.
        if (resultCode == Activity.RESULT_OK) {
            String matchid = data.getStringExtra("matchid");

            if (!TextUtils.isEmpty(matchid)) {
                Intent intent = new Intent("com.quabetra.letterpress.start_new_game");
                intent.putExtra("matchid", matchid);

                requireActivity().sendBroadcast(intent);
                requireActivity().finish();

                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int res;

        // The layout depends on Utils.useAlternateLayout, and both layouts must provide the title,
        // button_close, info and list views looked up below.
        if (Utils.useAlternateLayout()) {
            res = 2131427363;
        }
        else {
            res = 2131427360;
        }

        rootView = inflater.inflate(res, container, false);

        applyTheme();

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setTypeface(FontHelper.getLight());

        // The title is the fixed new-game text outside a group and the group's name inside one.
        if (TextUtils.isEmpty(Utils.getGroupId())) {
            titleView.setText(2131820977);
        }
        else {
            titleView.setText(Utils.getGroupName());
        }


        ImageView closeButton = (ImageView) rootView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(v -> {
            onCloseClicked(v);
        });

        TextView infoButton = (TextView) rootView.findViewById(R.id.info);
        infoButton.setTypeface(FontHelper.getBold());
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(v -> {
            onInfoClicked(v);
        });


        // The adapter starts empty; rows appear on the first refresh, from onResume or from the
        // server callbacks below.
        adapter = new GameListAdapter();


        ListViewEx listView = (ListViewEx) rootView.findViewById(R.id.list);
        // Uses a transparent cache hint, no dividers and no list background, so the rows sit
        // directly on the themed screen.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackground(null);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(parent, view, position, id);
        });


        // The first-run popup is posted 500 ms later instead of being shown during view creation.
        // Its pref defaults to true until showNewGamePopup clears it.
        if (TextUtils.isEmpty(Utils.getGroupId())) {
            if (Utils.getBooleanPref("new-game-popup", true)) {
                QuabetraApp.postDelayedToUiHandler(() -> {
                    showNewGamePopup();
                }, 500);
            }

            // The spinner shows while favorites load. The finish callback can arrive after the
            // fragment has been detached, so it checks getActivity and isAdded before touching the
            // UI, and it refreshes only when the request did not fail.
            ListFavorites.loadDp(new HttpRequestListener() {
                @Override
                public void onRequestStarted(ServerBase server) {
                    showSpinner();
                }

                @Override
                public void onRequestFinished(ServerBase server, int rc) {
                    if (getActivity() != null && isAdded()) {
                        hideSpinner();

                        if (!server.isFailed()) {
                            adapter.refresh();
                        }
                    }
                }
            });
        }
        else {
            if (Utils.getBooleanPref("new-group-game-popup", true)) {
                QuabetraApp.postDelayedToUiHandler(() -> {
                    showNewGroupGamePopup();
                }, 500);
            }

            // Same flow for groups, except that the list refreshes only when server.isSuccessful()
            // holds.
            ListGroups.Companion.load(new HttpRequestListener() {
                @Override
                public void onRequestStarted(ServerBase server) {
                    showSpinner();
                }

                @Override
                public void onRequestFinished(ServerBase server, int rc) {
                    if (getActivity() != null && isAdded()) {
                        hideSpinner();

                        if (server.isSuccessful()) {
                            adapter.refresh();
                        }
                    }
                }
            });
        }


        bindListScroll(listView);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // adapter is null if onCreateView has not run. Otherwise the rows are rebuilt from the
        // current caches each time the fragment resumes, for example after returning from a screen
        // opened here.
        if (adapter != null) {
            adapter.refresh();
        }

    }


    // Logs the call and skips null intents.
    public static void startActivityForResultChecked(ComponentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }


    // Logs the call and skips null intents.
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


}
