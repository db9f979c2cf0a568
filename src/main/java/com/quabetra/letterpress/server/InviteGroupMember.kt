/*
 * Asks the server to add a user to a group, with a flag telling whether the invite was
 * recommended. On success the returned member is added to the cached group and to the player
 * cache. On refusal the server's errorCode replaces the response code.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.data.GroupMember
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONException
import org.json.JSONObject

class InviteGroupMember(
    private val userId: String,
    private val groupId: String,
    private val recommended: Boolean,
    listener: HttpRequestListener?
) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // The ids are appended as given, and recommended renders as true or false, e.g.
        // "&userid=u1&groupid=g1&recommended=false".
        return "lpinvite_group_member".buildUrl() + "&userid=" + userId +
                "&groupid=" + groupId + "&recommended=" + recommended
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        val member = GroupMember(json.getJSONObject("member"))
        // The group is looked up by the id the request was built with, not by any id in the
        // response.
        val group = GroupCache.getGroup(groupId)
        group.addMember(member)
        PlayerCache.getInstance().addPlayer(member)
    }

    /**
     * The callers read a refusal's errorCode (114: no such player, or no room in the group) as
     * the response code.
     */
    @Throws(JSONException::class)
    override fun onError(json: JSONObject) {
        super.onError(json)
        // getInt throws JSONException if the refusal carries no errorCode.
        responseCode = json.getInt("errorCode")
    }

    override fun getLogTag(): String {
        return "InviteGroupMember"
    }
}
