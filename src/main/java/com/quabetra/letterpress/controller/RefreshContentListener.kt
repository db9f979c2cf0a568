/*
 * After a match refresh request finishes, whatever its status, hides the spinner, records the
 * refresh time, stops the pull-to-refresh indicator and calls onRefresh on the game list.
 */
package com.quabetra.letterpress.controller

import com.quabetra.letterpress.R
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase
import com.swipyrefreshlayout.SwipyRefreshLayout

class RefreshContentListener(private val gameList: GameList): SimpleHttpListener() {

    override fun onRequestFinished(server: ServerBase, statusCode: Int) {
        gameList.hideSpinner()
        gameList.lastMatchRefresh = System.currentTimeMillis()
        val swipyRefreshLayout = gameList.view.findViewById<SwipyRefreshLayout>(R.id.swipyrefreshlayout_games)
        swipyRefreshLayout.isRefreshing = false
        gameList.onRefresh()
    }
}
