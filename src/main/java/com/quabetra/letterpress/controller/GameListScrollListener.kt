/*
 * Responds to game-list scrolling in two ways. It fades a background overlay out at the very top
 * and in anywhere else, and it reloads the match adapter once the list has moved more than 16 dp
 * since the last reload.
 */
package com.quabetra.letterpress.controller

import android.view.View
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.AnimationUtils
import com.quabetra.letterpress.helper.ScrollViewListener
import kotlin.math.abs

class GameListScrollListener(private val overlayView: View, private val gameList: GameList): ScrollViewListener {

    /**
     * Scroll position at the last reload; it starts at 0, so the first reload comes after 16 dp of
     * scrolling.
     */
    private var lastScrollY = 0

    override fun onScrollChanged(scrollView: View, x: Int, y: Int, oldx: Int, oldy: Int) {
        // toggle background overlay based on scroll position
        if(y == 0) {
            if (overlayView.visibility != View.GONE) {
                AnimationUtils.fadeOutQuick(overlayView)
            }
        } else {
            if (overlayView.visibility != View.VISIBLE) {
                AnimationUtils.fadeInQuick(overlayView)
            }
        }

        // refresh the list when scrolling - but only after a certain threshold
        if(abs(lastScrollY - y) > Utils.dpToPx(16.0)) {
            gameList.matchAdapter.reloadData()
            lastScrollY = y
        }
    }
}
