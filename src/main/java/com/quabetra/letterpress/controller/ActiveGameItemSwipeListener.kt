/*
 * Drives one swipeable active-game row: a tap on a closed row opens the game screen, and a tap on
 * an open row closes it. While sliding, the content and actions views move together and a fade
 * swaps which one is shown. onOpened and onClosed then settle the final state, and onClosed puts
 * the content view back at contentStartX.
 */
package com.quabetra.letterpress.controller

import android.content.Intent
import android.view.View
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.R
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.adapter.ListItem
import com.quabetra.letterpress.helper.AnimationUtils
import com.swipereveallayout.SwipeRevealLayout

class ActiveGameItemSwipeListener(
    private val contentView: View,
    private val actionsView: View,
    private val contentStartX: Float,
    private val swipeLayout: SwipeRevealLayout,
    private val swipeDistance: Float,
    private val actionsOffset: Float,
    private val gameList: GameList
): SwipeRevealLayout.SimpleSwipeListener() {

    override fun onClick(view: SwipeRevealLayout) {
        if(view.isOpened()) {
            view.close(true)
        } else { // this is used to launch an active match game
            try {
                // The row's tag must hold a ListItem; any other tag throws and is only logged, so
                // nothing launches.
                val swipeData = view.tag as ListItem
                val intent = Intent(gameList.activity, GameActivity::class.java)
                intent.putExtra("gameId", swipeData.userId)
                val avatarView: View = swipeLayout.findViewById(R.id.opponent_frame)
                // The opponent avatar's bounds, taken from getViewBoundsOf, go along as the "info"
                // extra.
                intent.putExtra("info", gameList.getViewBoundsOf(avatarView))
                GameList.gameActivityLauncher.launch(intent)
                // Zero transitions suppress the default activity animation; the list view runs
                // slow_fade_in instead.
                gameList.activity.overridePendingTransition(0, 0)
                gameList.view.startAnimation(AnimationUtils.loadAnimation(gameList.activity, R.anim.slow_fade_in))
            } catch (e: Throwable) {
                Debugging.logException(e)
            }
        }
    }

    override fun onOpened(view: SwipeRevealLayout) {
        contentView.visibility = View.GONE
        actionsView.bringToFront()
    }

    override fun onClosed(view: SwipeRevealLayout) {
        //Reset the views to their initial place
        contentView.visibility = View.VISIBLE
        contentView.x = contentStartX
        actionsView.visibility = View.GONE
        swipeLayout.bringToFront()
    }

    override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) {
        // Both views move half the swipe distance. With swipeDistance 200 and slideOffset 0.5, pos
        // is 50, so the content sits at contentStartX + 50 and the actions at 50 - actionsOffset,
        // truncated to whole pixels.
        val pos = swipeDistance * slideOffset / 2
        contentView.x = (contentStartX + pos).toInt().toFloat()
        actionsView.x = (pos - actionsOffset).toInt().toFloat()

        //If the user has swiped more than 2/5 of the item and the actions view is gone, show the action view
        if(slideOffset > 0.4) {
            // The visibility checks keep the fades from restarting on every slide event.
            if(actionsView.visibility == View.GONE) {
                AnimationUtils.fadeIn(actionsView)
                AnimationUtils.fadeOut(contentView)
            }
        } else {
            if(actionsView.visibility == View.VISIBLE) {
                swipeLayout.bringToFront()
                AnimationUtils.fadeIn(contentView)
                AnimationUtils.fadeOut(actionsView)
            }
        }
    }
}
