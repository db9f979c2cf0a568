/*
 * Fetches the signed-in player's own group with an authenticated request. On success it saves the
 * group's name and id as the player's group, stores the group in GroupCache and exposes it through
 * group. If the response lacks "groups", group keeps its default empty value.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.Group
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONException
import org.json.JSONObject

class GetMyGroup(listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    var group: Group = Group()
        private set

    override fun getUrl(): String {
        return "lpget_mygroup".buildUrl()
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        if (json.has("groups")) {
            // Only the first element of "groups" is read, and an empty array makes
            // getJSONObject(0) throw JSONException.
            val groupJson: JSONObject = json.getJSONArray("groups").getJSONObject(0)
            val newGroup = Group(groupJson)
            Utils.setMyGroupName(newGroup.groupName)
            Utils.setMyGroupid(newGroup.groupId)
            GroupCache.put(newGroup)
            group = newGroup
        }
    }

    override fun getLogTag(): String {
        return "GetMyGroup"
    }
}
