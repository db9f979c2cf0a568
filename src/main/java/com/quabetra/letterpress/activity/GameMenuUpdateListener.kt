/*
 * Handles the server reply to a match update: a failure shows an error, otherwise the letter board
 * is rebuilt and any returned match replaces the cached copy and is copied into the activity's
 * game.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.server.UpdateMatch

/**
 * Listener class that responds to server requests.
 */
class GameMenuUpdateListener constructor(private val activity: GameActivity) : SimpleHttpListener() {

    override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
        if (activity.isFinishing)
            return

        // Rotation is paused before the failure check, so it stays paused on error too.
        activity.pauseRotation()

        if (ps.isFailed) {
            activity.showRequestError(ps, completionCode, null)
            return
        }

        GameActivity.buildLetterBoardFor(activity, true)
        val game = (ps as UpdateMatch).match
        if (null != game) {
            GameCache.getInstance().replaceGame(game)
            GameActivity.getGame(activity).copyFrom(game)
        }
    }
}
