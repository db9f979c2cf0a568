package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.ClaimVictory

fun claimVictoryAction(activity: GameActivity) {
    val match = activity.game
    // The listener hides progress and reports either the error or the outcome.
    ClaimVictory(match.matchId, ClaimVictoryListener(activity)).run()
}
