package com.quabetra.letterpress.fragment;

import android.content.Intent;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.CreateMatch;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.R;

/**
 * Receives the CreateMatch outcome. On success it broadcasts the new match id, closes the new-game
 * screen and logs the start.
 */
class CreateMatchListener extends SimpleHttpListener {
    final NewGameFragment fragment;

    CreateMatchListener(NewGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestError(ServerBase server, int rc) {
        fragment.startSpinner();

        if (server.isSuccessful()) {
            CreateMatch request = (CreateMatch)server;

            Intent intent=new Intent("com.quabetra.letterpress.start_new_game");
            intent.putExtra("matchid", request.getMatchId());

            // Assumes the fragment is still attached, because getActivity() is used here without a
            // null check.
            fragment.getActivity().sendBroadcast(intent);
            fragment.getActivity().finish();

            fragment.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            QuabetraApp.logEvent2("gameStart", null);
        }
    }
}
