/*
 * When an animation ends, checks whether the turn indicator sits at the current player's x
 * position and asks the activity to move it if not.
 */
package com.quabetra.letterpress.activity

import android.view.animation.Animation
import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.helper.SimpleAnimationListener

internal class TurnIndicatorAdjustListener(
    private val game: Game,
    private val activity: GameActivity,
    private val playerZeroX: Int,
    private val playerOneX: Int,
) : SimpleAnimationListener() {
    override fun onAnimationEnd(animation: Animation?) {
        if (game.getCurrentPlayerIndex() == 0) {
            // The x is truncated to an int before comparing; for example, 120.7 becomes 120, so
            // with playerZeroX 120 no adjustment happens.
            if (activity.turnIndicator.x.toInt() != playerZeroX) {
                adjustTurnIndicatorFor(activity, GameActivity.AdjustDirection.ChangePlayer)
            }
        }
        // Any current player index other than 0 or 1 leaves the indicator where it is.
        if (game.getCurrentPlayerIndex() == 1) {
            if (activity.turnIndicator.x.toInt() != playerOneX) {
                adjustTurnIndicatorFor(activity, GameActivity.AdjustDirection.ChangePlayer)
            }
        }
    }
}
