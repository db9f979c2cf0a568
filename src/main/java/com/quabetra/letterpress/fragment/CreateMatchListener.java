package com.quabetra.letterpress.fragment;

import android.app.Activity;
import android.content.Intent;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.CreateMatch;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.R;

/**
 * Handles the CreateMatch result for ManageFavoritesFragment.
 */
class CreateMatchListener extends SimpleHttpListener {

    final ManageFavoritesFragment fragment;

    CreateMatchListener(ManageFavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRequestError(ServerBase serverBase, int errorCode) {
        fragment.startSpinner();

        // Only success is acted on. The match id goes back as the activity result under action
        // "start_new_game", then the screen closes.
        if (serverBase.isSuccessful()) {
            CreateMatch createMatch = (CreateMatch) serverBase;

            Intent intent = new Intent("com.quabetra.letterpress.start_new_game");
            intent.putExtra("matchid", createMatch.getMatchId());
            fragment.getActivity().setResult(Activity.RESULT_OK, intent);

            fragment.getActivity().finish();
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            QuabetraApp.soundHelper.playSound(2131755024);
            QuabetraApp.logEvent2("gameStart", null);
        }
    }
}
