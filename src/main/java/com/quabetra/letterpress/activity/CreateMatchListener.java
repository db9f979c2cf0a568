/*
 * Handles the end of a CreateMatch request: it stops the logo animation, shows an error dialog on
 * failure, and on success calls the activity's leaveScreen hook and then starts the game.
 */
package com.quabetra.letterpress.activity;

import android.content.Intent;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.CreateMatch;
import com.quabetra.letterpress.server.ServerBase;

class CreateMatchListener extends SimpleHttpListener {
    final AbsBaseActivity activity;

    CreateMatchListener(AbsBaseActivity activity) {
        this.activity = activity;
    }

    private void startNewGame(CreateMatch request) {
        // log analytics event
        QuabetraApp.logEvent("gameStart", null);

        // start new game
        Intent newGame = new Intent("com.quabetra.letterpress.start_new_game");
        // The new game's id goes in the broadcast, which the activity limits to this package.
        newGame.putExtra("matchid", request.getMatchId());
        activity.sendBroadcast(newGame);
    }

    @Override
    public void onRequestFinished(ServerBase request, int completionCode) {

        // stop rotation
        activity.pauseRotation();

        // failed?
        if (request.isFailed()) {
            activity.showRequestError(request, completionCode, null);
            return;
        }

        final CreateMatch createMatch = (CreateMatch)request;
        // leaveScreen runs first, and the game-start broadcast follows 100 ms later through the UI
        // handler.
        activity.leaveScreen();

        QuabetraApp.postDelayedToUiHandler(() -> {
            startNewGame(createMatch);
        }, 100);
    }
}
