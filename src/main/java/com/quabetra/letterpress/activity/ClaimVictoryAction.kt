/*
 * Sends a claim-victory request for the current match, with ClaimVictoryListener handling the
 * server reply.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.ClaimVictory

fun claimVictoryAction(activity: GameActivity) {
    ClaimVictory(activity.game.matchId, ClaimVictoryListener(activity)).run()
}
