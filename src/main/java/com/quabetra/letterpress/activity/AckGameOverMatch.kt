package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.AckEndMatch

/**
 * Acknowledges the end of the current match to the server.
 */
fun ackGameOverMatch(activity: GameActivity) {
    // The listener applies the server's ended game to the cache.
    AckEndMatch(GameActivity.getGame(activity).matchId,
            GameOverAckListener(activity)).run()
}
