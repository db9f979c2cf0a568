/*
 * Refreshes the cached list of groups and provides the launchers for group requests. loadGroups
 * runs ListGroups, loadMyGroup runs GetMyGroup and loadActiveGroup runs LoadGroup for the stored
 * active group id, each through RunnableHelper.runInScope. The other companion functions are
 * aliases of these. ListGroups rebuilds GroupCache from the response.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.Group
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONException
import org.json.JSONObject

class ListGroups(listener: HttpRequestListener?) : ServerBase(listener) {
    companion object {
        fun loadActiveGroup(listener: HttpRequestListener?) {
            // The active group id is read when the call is made, not when the request later runs.
            val groupId = Utils.getActiveGroupid()
            RunnableHelper.runInScope(LoadGroup(groupId, listener))
        }

        fun loadMyGroup(listener: HttpRequestListener?) {
            RunnableHelper.runInScope(GetMyGroup(listener))
        }

        fun loadGroups(listener: HttpRequestListener?) {
            RunnableHelper.runInScope(ListGroups(listener))
        }

        // The list of groups, with the player's membership in each, under the callers' names.
        fun load(listener: HttpRequestListener?) = loadGroups(listener)

        fun start(listener: HttpRequestListener?) = loadGroups(listener)

        fun refreshGroups(listener: HttpRequestListener?) = loadGroups(listener)

        fun refreshMemberships(listener: HttpRequestListener?) = loadGroups(listener)

        /**
         * The player's own group in full, with its members.
         */
        fun loadDetails(listener: HttpRequestListener?) = loadMyGroup(listener)
    }

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // Only the first 40 groups are requested.
        return "lplist_groups".buildUrl() + "&count=40&offset=0"
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        // The cache is emptied first, so groups not returned drop out, including ones put there by
        // LoadGroup or GetMyGroup; without a "groups" key the cache ends up empty.
        GroupCache.clear()
        if (json.has("groups")) {
            val groups = json.getJSONArray("groups")
            for (i in 0 until groups.length()) {
                GroupCache.put(Group(groups.getJSONObject(i)))
            }
        }
    }

    override fun getLogTag(): String {
        return "ListGroups"
    }

}
