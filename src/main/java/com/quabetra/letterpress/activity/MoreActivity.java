/*
 * Builds a scrolling menu of help, setup, link and legal entries, and acts on each tap by looking
 * at the entry's string id. MenuAdapter owns the item list, and the list is rebuilt every time the
 * theme background is applied. Checkable entries flip a boolean preference keyed by their id.
 * Fragment screens open inside QuabetraActivity for a result, and a returned match id is broadcast
 * so a new game starts and this screen closes. switchServer points the app at another API server.
 * It swaps the favorite-player lists kept for each server and re-creates the account before
 * reloading favorites and matches.
 */
package com.quabetra.letterpress.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.RegistrationIntentService;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.adapter.ActionItem;
import com.quabetra.letterpress.adapter.CheckableItem;
import com.quabetra.letterpress.adapter.FormattedActionItem;
import com.quabetra.letterpress.adapter.HeaderItem;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.data.Player;
import com.quabetra.letterpress.data.PlayerCache;
import com.quabetra.letterpress.fragment.CheckWord;
import com.quabetra.letterpress.fragment.CreditsFragment;
import com.quabetra.letterpress.fragment.FeedbackFragment;
import com.quabetra.letterpress.fragment.GroupPlayFragment;
import com.quabetra.letterpress.fragment.How2PlayFragment;
import com.quabetra.letterpress.fragment.ManageAccountFragment;
import com.quabetra.letterpress.fragment.ManageMyGroupFragment;
import com.quabetra.letterpress.fragment.PreviousPlayersFragment;
import com.quabetra.letterpress.fragment.ThemeFragment;
import com.quabetra.letterpress.fragment.TipsTricksFragment;
import com.quabetra.letterpress.fragment.UnlockAppFragment;
import com.quabetra.letterpress.helper.AdsHelper;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ShareHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CreateAccount;
import com.quabetra.letterpress.server.CreateFavorite;
import com.quabetra.letterpress.server.GetFavorite;
import com.quabetra.letterpress.server.ListMatches;
import com.quabetra.letterpress.server.SendTestPush;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

import java.util.ArrayList;

/**
 * Menu screen for help, settings, links and legal items. A tap opens a URL, shows a fragment
 * inside QuabetraActivity, or runs an action directly.
 */
public class MoreActivity extends AbsBaseActivity {
    /**
     * Name used as the tag for this screen's debug log lines.
     */
    @Override
    protected String getLogTag() {
        return "MoreActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before anything else so it applies to this activity's
        // opening. closeWithTransition and onActivityResult use the reverse pair when leaving.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        super.onCreate(savedInstanceState);

        // Either layout must provide title, close, listView and moreHelperLayout views, because
        // every one of them is looked up below.
        setContentView(Utils.useNewLayout() ? R.layout.activity_more_new : R.layout.activity_more);
        // At this point adapter is still null, so applyThemeBackground only recolors the title and
        // close button. The items are built by the MenuAdapter constructor a few lines below.
        applyThemeBackground();

        TextView titleView = findViewById(R.id.title);
        titleView.setTypeface(FontHelper.getLight());

        ImageView closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        adapter = new MenuAdapter();

        ListViewEx listView = findViewById(R.id.listView);
        // A zero cache color hint, zero divider height and no background let the themed activity
        // background show through the list with no separators.
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackground(null);
        listView.setAdapter(adapter);

        final View helperLayout = findViewById(R.id.moreHelperLayout);

        // The helper layout is hidden while the list sits at its top (y is 0) and shown once it
        // has scrolled. The visibility checks stop a fade from being started again on every scroll
        // event when the layout is already in the wanted state.
        listView.setScrollViewListener((view, x, y, oldX, oldY) -> {
            if (y == 0) {
                if (helperLayout.getVisibility() != View.GONE) {
                    AnimationUtils.fadeOutQuick(helperLayout);
                }
            }
            else if (helperLayout.getVisibility() != View.VISIBLE) {
                AnimationUtils.fadeInQuick(helperLayout);
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> onMoreItemClicked(parent, view, position, id));
    }

    /**
     * Shared by every CheckableItem. The row's tag carries its ListItem, and the item's user id
     * doubles as the preference key.
     */
    View.OnClickListener checkableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ListItem) {
                String userId = ((ListItem) tag).getUserId();
                // The current value is read with a default of true, so an option that was never
                // set turns off on its first tap. For example, "sounds" with no stored value is
                // read as true and saved as false.
                Preferences.setBoolean(userId, !Utils.getBoolean(userId, true));

                if (userId.equals("statusbar")) {
                    // The status bar option takes effect at once instead of waiting for the next
                    // screen, using the value just stored.
                    updateStatusBar(Preferences.isStatusBarEnabled());
                }
                // Redraws the rows so the checkbox shows the new stored value.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The adapter's items list is filled only by buildItems, and MoreActivity's handlers depend on
     * the user ids given here.
     */
    class MenuAdapter extends SimpleItemsAdapter {
        MenuAdapter() {
            buildItems();
        }

        void buildItems() {
            // Clearing first means a rebuild triggered by applyThemeBackground replaces the
            // entries instead of adding a second copy.
            items.clear();

            items.add(new HeaderItem(getString(R.string.getting_started)));

            items.add(new ActionItem(getString(R.string.action_video_tour), "videotour"));

            items.add(new ActionItem(getString(R.string.how_to_play), "how2play"));

            items.add(new ActionItem(getString(R.string.group_play), "groupplay"));

            items.add(new ActionItem(getString(R.string.tips_tricks), "tipstricks"));

            items.add(new ActionItem(getString(R.string.submit_word), "submitword"));

            items.add(new ActionItem(getString(R.string.send_feedback), "feedback"));

            items.add(new ActionItem(getString(R.string.tell_a_friend), "tellafriend"));

            items.add(new HeaderItem(getString(R.string.setup)));

            items.add(new ActionItem(getString(R.string.manage_account), "manageaccount"));

            items.add(new ActionItem(getString(R.string.manage_my_group), "managemygroup"));

            items.add(new CheckableItem(getString(R.string.validate_words), "wordvalidator", checkableClickListener));

            items.add(new CheckableItem(getString(R.string.lda_show_in_status_bar), "statusbar", checkableClickListener));

            items.add(new CheckableItem(getString(R.string.enable_sounds), "sounds", checkableClickListener));

            items.add(new CheckableItem(getString(R.string.enable_game_remove_animation), "removegameanimation", checkableClickListener));

            items.add(new CheckableItem(getString(R.string.enable_game_over_animation), "gameoveranimation", checkableClickListener));

            items.add(new CheckableItem(getString(R.string.show_grouping_titles), "groupingtitles", checkableClickListener));

            items.add(new ActionItem(getString(R.string.action_change_theme), "theme"));

            // The unlock entry is offered only when the app is not already the paid version.
            if (!QuabetraApp.isPaidVersion()) {
                items.add(new ActionItem(getString(R.string.action_unlock_paid_version), "unlockpaidversion"));
            }

            items.add(new HeaderItem(getString(R.string.quabetra)));

            items.add(new FormattedActionItem(getString(R.string.more_apps), "moreapps"));

            items.add(new FormattedActionItem(getString(R.string.quabetra_web), "web"));

            items.add(new FormattedActionItem(getString(R.string.quabetra_support), "support"));

            items.add(new FormattedActionItem(getString(R.string.quabetra_twitter), "twitter"));

            items.add(new FormattedActionItem(getString(R.string.quabetra_facebook), "facebook"));

            items.add(new HeaderItem(getString(R.string.legal)));

            items.add(new ActionItem(getString(R.string.copyrights), "copyrights"));

            items.add(new ActionItem(getString(R.string.privacy_policy), "privacypolicy"));

            items.add(new ActionItem(getString(R.string.credits), "credits"));

            // The privacy options entry appears only when an AdsHelper instance exists and reports
            // that the form is required. The null check keeps the menu building when no instance
            // is available.
            AdsHelper adsHelper = AdsHelper.Companion.getInstance();
            if (adsHelper != null && adsHelper.isPrivacyOptionsRequired()) {
                items.add(new ActionItem("Privacy Options", "privacyOptions"));
            }

            // The last row is a header showing the version name and code, for example "VERSION 2.1
            // (45)".
            items.add(new HeaderItem("VERSION " + Utils.getVersionName() + " (" + Utils.getVersionCode() + ")"));

            // Needed when buildItems runs again on an adapter already attached to the list, so the
            // view redraws with the new entries.
            notifyDataSetChanged();
        }
    }

    private void closeWithTransition() {
        // Sounds still playing are stopped before the slide sound, so only the closing sound is
        // heard as the screen animates out.
        QuabetraApp.soundHelper.stopSounds();

        finish();
        // The exit animation is the reverse of the pair set in onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        QuabetraApp.soundHelper.playSound(R.raw.slide_probers);
    }

    private void onCloseClicked(View v) {
        closeWithTransition();
    }

    /**
     * Each case sets at most one of url and fragmentClassName, and a URL wins over a
     * fragment. Ids without a case do nothing. Any Throwable is logged and the tap ignored, for
     * example a view without a ListItem tag or no app able to open the URL.
     */
    private void onMoreItemClicked(AdapterView parent, View view, int position, long id) {
        try {
            // The clicked row's tag must be a ListItem. Header rows and any other row go through
            // the same cast, and a failure lands in the catch below.
            String clickedId = ((ListItem) view.getTag()).getUserId();

            String url = null;
            String fragmentClassName = null;

            switch (clickedId) {
                case "videotour":
                    // A stored "videoTourURL" value overrides the default. An absent or empty
                    // value falls back to Constants.DEFAULT_VIDEO_TOUR_URL.
                    url = Utils.getString("videoTourURL", null);
                    if (TextUtils.isEmpty(url)) {
                        url = Constants.DEFAULT_VIDEO_TOUR_URL;
                    }
                    break;

                case "how2play":
                    fragmentClassName = How2PlayFragment.class.getName();

                    QuabetraApp.logEvent("viewHowTo", null);
                    break;

                case "groupplay":
                    fragmentClassName = GroupPlayFragment.class.getName();

                    QuabetraApp.logEvent("viewGroupPlay", null);
                    break;

                case "tipstricks":
                    fragmentClassName = TipsTricksFragment.class.getName();

                    QuabetraApp.logEvent("viewTipsAndTricks", null);
                    break;

                case "submitword":
                    url = "https://global.oup.com/academic/category/dictionaries-and-reference/oedsubform/?cc=us&lang=en&";
                    break;

                case "feedback": {
                    // Feedback opens as a dialog over this screen rather than through
                    // QuabetraActivity.
                    showDialog(new FeedbackFragment());
                }
                    break;

                case "tellafriend":
                    // Sharing opens its own dialog, so neither url nor fragmentClassName is set
                    // and nothing is launched afterwards.
                    ShareHelper.showShareDialog(this);

                    QuabetraApp.logEvent("showedShareFromMore", null);
                    break;

                case "manageaccount":
                    fragmentClassName = ManageAccountFragment.class.getName();
                    break;

                case "managemygroup":
                    fragmentClassName = ManageMyGroupFragment.class.getName();
                    break;

                case "previousplayers":
                    fragmentClassName = PreviousPlayersFragment.class.getName();
                    break;

                case "theme":
                    fragmentClassName = ThemeFragment.class.getName();

                    QuabetraApp.logEvent("viewThemes", null);
                    break;

                case "unlockpaidversion":
                    fragmentClassName = UnlockAppFragment.class.getName();

                    QuabetraApp.logEvent("viewUpgrade", null);
                    break;

                case "moreapps":
                    url = "http://www.gamestudio.example/";

                    QuabetraApp.logEvent("viewAbout", null);
                    break;

                case "web":
                    url = "http://www.wordtiles.example";

                    QuabetraApp.logEvent("viewAbout", null);
                    break;

                case "support":
                    url = "http://www.wordtiles.example/support.html";

                    QuabetraApp.logEvent("viewAbout", null);
                    break;

                case "twitter":
                    url = "https://twitter.com/wordtilesgame";

                    QuabetraApp.logEvent("viewAbout", null);
                    break;

                case "facebook":
                    url = "https://www.facebook.com/WordTilesGame/";

                    QuabetraApp.logEvent("viewAbout", null);
                    break;

                case "copyrights":
                    url = "http://www.wordtiles.example/legalese.html";
                    break;

                case "privacypolicy":
                    url = "http://www.wordtiles.example/legalese.html";
                    break;

                case "credits":
                    fragmentClassName = CreditsFragment.class.getName();

                    QuabetraApp.logEvent("viewCredits", null);
                    break;

                case "checkword":
                    fragmentClassName = CheckWord.class.getName();
                    break;

                case "totest":
                    // Both server switches go through switchServer with the clicked id, which
                    // decides which favorites key is written.
                    switchServer(clickedId);
                    break;

                case "toprod":
                    switchServer(clickedId);
                    break;

                case "testpush":
                    // These actions run directly and set neither url nor fragmentClassName, so the
                    // launch step below does nothing for them.
                    RunnableHelper.runInScope(new SendTestPush(null));
                    break;

                case "privacyOptions":
                    // getInstance is not null-checked here, unlike in buildItems. A null instance
                    // would throw, and the catch below would log it.
                    AdsHelper.Companion.getInstance().showPrivacyOptionsForm();
                    break;

                case "resetConsent":
                    AdsHelper.Companion.getInstance().resetConsent();
                    break;
            }

            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The flag lets the viewing app start as its own task instead of inside this app's
                // task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
            else if (!TextUtils.isEmpty(fragmentClassName)) {
                Intent intent = new Intent(this, QuabetraActivity.class);

                // QuabetraActivity reads "classname" and instantiates that fragment by reflection.
                intent.putExtra("classname", fragmentClassName);

                // Started for a result so that onActivityResult can receive a "matchid" from the
                // fragment screen. Request code 0 is not checked there.
                startActivityForResult(intent, 0);
            }
        }
        catch (Throwable e) {
            Debugging.logException(e);
        }
    }

    /**
     * Collects the current server's favorites as a comma-joined id list and saves it under the
     * other server's key name. It then wipes the stored identity and creates a new account. On
     * success it restores the favorites saved earlier for the target server. For example,
     * switching to test from prod with favorites A and B stores prod-favs "A,B", and a later
     * switch back to prod reads prod-favs and re-creates A and B.
     */
    private void switchServer(String where) {
        StringBuilder favs = new StringBuilder();
        ArrayList<Player> players = new ArrayList<>();
        PlayerCache.getInstance().collectFavoritePlayers(players);
        for (Player p : players) {
            // A separator is added only between ids, so two players give "A,B" with no leading or
            // trailing comma.
            if (favs.length() > 0) {
                favs.append(",");
            }
            favs.append(p.userId);
        }

        switch (where) {
            case "totest":
                // Leaving prod, so the current favorites are kept as prod-favs for a later switch
                // back.
                Utils.putString("prod-favs", favs.toString());
                Utils.putString("api-server", "test");
                break;

            case "toprod":
                Utils.putString("test-favs", favs.toString());
                Utils.putString("api-server", "prod");
                break;
        }

        // The user id, auth token, name, push token and account flags belong to the old server and
        // are cleared before CreateAccount runs.
        Utils.setUserId(null);
        Utils.setAuthToken(null);
        Utils.setUserName(null);
        Utils.putString("gcm-token", null);

        Preferences.setAccountCreated(false);
        Preferences.setDisplayName(null);
        Preferences.setEmail(null);
        Preferences.setTokenSent(false);
        Preferences.setLoggedIn(false);

        // Progress stays visible until the account request fails or the match list request
        // finishes.
        showProgress();

        RunnableHelper.runInScope(new CreateAccount(new SimpleHttpListener() {
            @Override
            public void onRequestFinished(ServerBase request, int statusCode) {
                if (!request.isFailed()) {
                    String savedFavs = null;
                    switch (where) {
                        case "totest":
                            savedFavs = Utils.getString("test-favs", null);
                            break;

                        case "toprod":
                            savedFavs = Utils.getString("prod-favs", null);
                            break;
                    }

                    // The cached players came from the old server. They are cleared before the
                    // target server's favorites are fetched.
                    PlayerCache.getInstance().clearPlayers();

                    RunnableHelper.runInScope(new GetFavorite(Utils.getUserId(), null));

                    // A target server with no saved list, or an empty one, skips re-creating
                    // favorites. Otherwise one CreateFavorite request is sent per comma-separated
                    // id.
                    if (!TextUtils.isEmpty(savedFavs)) {
                        for (String id : savedFavs.split(",")) {
                            RunnableHelper.runInScope(new CreateFavorite(id, true, true, false, null));
                        }
                    }

                    // Initialize registration for GCM
                    Utils.putString("gcm-token", null);
                    Intent intent = new Intent(MoreActivity.this, RegistrationIntentService.class);
                    MoreActivity.this.startService(intent);

                    // Loads the first page of matches from offset 0, up to
                    // Constants.MATCH_LIST_LIMIT. Its completion is what hides the progress
                    // started above.
                    RunnableHelper.runInScope(new ListMatches(0, Constants.MATCH_LIST_LIMIT, new SimpleHttpListener() {
                        @Override
                        public void onRequestFinished(ServerBase request, int statusCode) {
                            hideProgress();
                        }
                    }));
                }
                else {
                    hideProgress();
                }
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A fragment screen that returns RESULT_OK with a non-empty "matchid" hands the game off.
        // The match id is broadcast under the start_new_game action, and this menu closes with the
        // same exit animation as the close button. Any other result goes to the base class.
        if (resultCode == RESULT_OK) {
            String matchId = data.getStringExtra("matchid");
            if (!TextUtils.isEmpty(matchId)) {
                Intent intent = new Intent("com.quabetra.letterpress.start_new_game");
                intent.putExtra("matchid", matchId);
                sendBroadcast(intent);

                finish();
                overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
            }
            else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void applyThemeBackground() {
        // The base class applies the theme background first. The title and close button are then
        // tinted with the theme's accent color.
        super.applyThemeBackground();

        TextView titleView = findViewById(R.id.title);
        titleView.setTextColor(ThemeHelper.accentColor);

        ImageView closeButton = findViewById(R.id.close);
        closeButton.setColorFilter(ThemeHelper.accentColor);

        // Null during onCreate's first call, since the adapter is created afterwards. On later
        // calls the items are rebuilt so the rows pick up the current theme.
        if (adapter != null) {
            adapter.buildItems();
        }
    }

    /**
     * Created in onCreate and used by the checkable listener and applyThemeBackground. It is null
     * until onCreate reaches its creation.
     */
    private MenuAdapter adapter;
}
