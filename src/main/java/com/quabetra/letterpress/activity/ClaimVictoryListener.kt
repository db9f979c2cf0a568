/*
 * Handles the server reply to a victory claim. On failure it shows the request error. On success
 * it reloads the match from GameCache into the activity and shows a message naming the opponent.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.R
import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase

internal class ClaimVictoryListener(private val activity: GameActivity) : SimpleHttpListener() {
    override fun onRequestFinished(
        ps: ServerBase,
        completionCode: Int,
    ) {
        // Sanity check
        if (activity.isFinishing) return
        // Progress is hidden before the failure check, so the spinner goes away on both the error
        // and the success path.
        activity.hideProgress()
        if (ps.isFailed) {
            activity.showRequestError(ps, completionCode, null)
            return
        }
        val match: Game? = GameCache.getInstance().findGame(activity.game.matchId)
        // If the cache has no entry for this match, the activity keeps its old game and no message
        // appears.
        if (match != null) {
            activity.game = match
            // Show message
            var text: String = activity.getString(R.string.claim_victory_was_successful)
            // Fills in {playername} from the freshly loaded game; false makes the replacement
            // case-sensitive.
            text = text.replace("{playername}", activity.game.opponentName, false)
            activity.showMessage(
                activity.getString(R.string.sorry),
                text,
                activity.getString(R.string.ok),
                null,
            )
        }
    }
}
