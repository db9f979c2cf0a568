/*
 * Handles the server reply to a restore request. Errors are shown to the player, and on success
 * the activity's game is replaced by the cached copy of the same match.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase

internal class RestoreGameListener(private val activity: GameActivity) : SimpleHttpListener() {
    override fun onRequestFinished(
        ps: ServerBase,
        completionCode: Int,
    ) {
        // Sanity Check
        if (activity.isFinishing) return
        // Progress is hidden before the failure check, so it clears on both paths.
        activity.hideProgress()
        if (ps.isFailed) {
            activity.showRequestError(ps, completionCode, null)
            return
        }
        // Update state
        val match = GameCache.getInstance().findGame(activity.game.matchId)
        // A missing cache entry leaves the current game unchanged.
        if (match != null) {
            activity.game = match
        }
    }
}
