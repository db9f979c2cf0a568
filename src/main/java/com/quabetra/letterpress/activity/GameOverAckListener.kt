/*
 * Handles the server reply to the end-of-match acknowledgement: a failure shows an error, and a
 * returned game replaces the cached copy and is copied into the activity's game.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.AckEndMatch
import com.quabetra.letterpress.server.ServerBase

class GameOverAckListener constructor(private val activity: GameActivity) : SimpleHttpListener() {

    override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
        // Nothing is done once the activity is finishing.
        if (activity.isFinishing)
            return

        if (ps.isFailed) {
            activity.showRequestError(ps, completionCode, null)
            return
        }

        val game = (ps as AckEndMatch).game
        if (null != game) {
            GameCache.getInstance().replaceGame(game)
            GameActivity.getGame(activity).copyFrom(game)
        }
    }
}
