/*
 * Ends a group switch the same way as a normal match refresh: it hides the spinner, stamps
 * lastMatchRefresh, stops the pull indicator and calls onRefresh. It then broadcasts the intent it
 * was built with.
 */
package com.quabetra.letterpress.controller

import android.content.Intent
import com.quabetra.letterpress.R
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase
import com.swipyrefreshlayout.SwipyRefreshLayout

class SwitchGroupListener(private val gameList: GameList, private val intent: Intent): SimpleHttpListener() {

    override fun onRequestFinished(server: ServerBase, statusCode: Int) {
        gameList.hideSpinner()
        gameList.lastMatchRefresh = System.currentTimeMillis()
        val swipyRefreshLayout = gameList.view.findViewById<SwipyRefreshLayout>(R.id.swipyrefreshlayout_games)
        swipyRefreshLayout.isRefreshing = false
        gameList.onRefresh()
        // The broadcast goes out only after onRefresh, whatever the request's status.
        gameList.activity.sendBroadcast(intent)
    }

}
