/*
 * Asks the server to remove finished games, and in onSuccess drops them from the local GameCache
 * too, so the cache is changed only after the server reports success.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class RemoveCompleted(listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = buildUrl("lpremove_completed")

    override fun getLogTag() = "RemoveCompleted"

    override fun onSuccess(json: JSONObject) {
        GameCache.getInstance().removeFinishedGames()
    }
}
