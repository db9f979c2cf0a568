/*
 * Fetches one group by id and stores it in GroupCache; nothing is kept on the request, so the
 * result is read from the cache.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.Group
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONException
import org.json.JSONObject

class LoadGroup(private val groupId: String, listener: HttpRequestListener?) :
    ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // The groupid is appended as given, followed by the fixed flag members=true.
        return "lpget_group".buildUrl() + "&groupid=" + groupId + "&members=true"
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        // A response without "group" throws JSONException, and the cache is left unchanged.
        val groupJson = json.getJSONObject("group")
        GroupCache.put(Group(groupJson))
    }

    override fun getLogTag(): String {
        return "LoadGroup"
    }
}
