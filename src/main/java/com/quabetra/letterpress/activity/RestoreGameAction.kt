/*
 * Sends a restore request for the current match, with RestoreGameListener handling the reply.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.RestoreGame

fun restoreGameAction(activity: GameActivity) {
    RestoreGame(activity.game.matchId, RestoreGameListener(activity)).run()
}
