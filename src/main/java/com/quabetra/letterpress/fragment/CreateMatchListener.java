package com.quabetra.letterpress.fragment;

import android.app.Activity;
import android.content.Intent;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.CreateMatch;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.R;

/**
 * Handles the CreateMatch result for ManageFavoritesFragment and NewGameFragment.
 */
class CreateMatchListener extends SimpleHttpListener {

    final AbsBaseFragment fragment;
    /**
     * NewGameFragment is started without waiting for a result, so its match id is broadcast;
     * ManageFavoritesFragment is started for a result, and its opener broadcasts the id it gets.
     */
    final boolean broadcast;

    CreateMatchListener(ManageFavoritesFragment fragment) {
        this.fragment = fragment;
        this.broadcast = false;
    }

    CreateMatchListener(NewGameFragment fragment) {
        this.fragment = fragment;
        this.broadcast = true;
    }

    @Override
    public void onRequestFinished(ServerBase serverBase, int statusCode) {
        fragment.hideSpinner();

        // Only success is acted on. The match id, under action "start_new_game", is broadcast or
        // goes back as the activity result, then the screen closes.
        if (serverBase.isSuccessful()) {
            CreateMatch createMatch = (CreateMatch) serverBase;

            Intent intent = new Intent("com.quabetra.letterpress.start_new_game");
            intent.putExtra("matchid", createMatch.getMatchId());
            if (broadcast) {
                fragment.getActivity().sendBroadcast(intent);
            } else {
                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            }

            fragment.getActivity().finish();
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            if (!broadcast) {
                QuabetraApp.soundHelper.playSound(2131755024);
            }
            QuabetraApp.logEvent("gameStart", null);
        }
    }
}
