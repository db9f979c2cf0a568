package com.quabetra.letterpress.controller

import com.swipereveallayout.SwipeRevealLayout

class GameOverTitleSwipeListener(private val gameList: GameList, private val layout: SwipeRevealLayout): SwipeRevealLayout.SimpleSwipeListener() {

    override fun onOpened(view: SwipeRevealLayout) {
        //Open the actions view
        gameList.showActionMenu()
        layout.close(true)
    }

    override fun onSlide(view: SwipeRevealLayout, slideOffset: Float) {
        //If the user has swiped at least 9/10 of the item, open the actions view
        if(slideOffset >= 0.9) {
            //Open the actions view
            gameList.showActionMenu()
            layout.close(true)
        }
    }

}
