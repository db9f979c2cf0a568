/*
 * Removes one match on the server, then refreshes the shared TurnCounts from the response's
 * "turnCounts" object. The local game cache is not changed here.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class RemoveMatch(private val matchId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = "${buildUrl("lpremove_match")}&matchid=${matchId}"

    override fun getLogTag() = "RemoveMatch"

    override fun onSuccess(json: JSONObject) {
        TurnCounts.getInstance().update(json.getJSONObject("turnCounts"))
    }
}
