/*
 * After a short pause, reports to the server that the game end was seen. It then breaks the mini
 * board apart from its centre, or just removes the board when no break animation is returned.
 */
package com.quabetra.letterpress.activity

import android.graphics.Point
import android.view.ViewGroup
import com.quabetra.letterpress.server.SawGameEnd
import com.quabetra.letterpress.widget.MiniBoard
import kotlinx.coroutines.delay

suspend fun runMiniBoardBreakAnimation(
    point: Point,
    size: Float,
    activity: GameActivity,
    board: MiniBoard,
) {
    delay(100)
    // The break point is the board's centre; for example, point (40, 60) with size 100.5 truncates
    // to 100 and gives (90, 110).
    val x = point.x + size.toInt() / 2
    val y = point.y + size.toInt() / 2
    val breakPoint = Point(x, y)
    SawGameEnd.report(activity.game.matchId)
    // Any exception while building or starting the animation, or while removing the view, is
    // swallowed.
    runCatching {
        // Animate the mini board breaking apart; without an animation just remove it
        val breakAnimation = breakMiniBoardFor(activity, board, breakPoint)
        breakAnimation?.start()
        if (breakAnimation == null) {
            val p = board.parent as ViewGroup
            p.removeView(board)
        }
    }
}
