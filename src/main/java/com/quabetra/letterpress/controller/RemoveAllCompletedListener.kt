/*
 * Handles the reply to removing all completed games. The activity is refreshed first in every
 * case. On failure, the server's error appears in a connection-error dialog; on success, finished
 * games are dropped from the match adapter.
 */
package com.quabetra.letterpress.controller

import com.quabetra.letterpress.R
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase

class RemoveAllCompletedListener(private val gameList: GameList): SimpleHttpListener() {

    override fun onRequestFinished(server: ServerBase, statusCode: Int) {
        gameList.refreshActivity()
        if (server.isFailed) {
            val error = server.errorMessage
            gameList.showMessage(
                gameList.getString(R.string.connection_error), error,
                gameList.getString(R.string.ok), null
            )
        } else {
            // remove finished games from list
            gameList.matchAdapter.removeCompletedGames()
        }
    }

}
