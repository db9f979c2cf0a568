/*
 * Fetches one member of a group by user and group id, and stores the parsed GroupMember in
 * PlayerCache.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.GroupMember
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class GetGroupMember(private val userId: String, private val groupId: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpget_group_member")}&userid=$userId&groupid=$groupId"
    }

    override fun getLogTag(): String {
        return "GetGroupMember"
    }

    override fun onSuccess(json: JSONObject) {
        val memberJson = json.getJSONObject("member")
        // The member goes into PlayerCache, not GroupCache, through the same addPlayer call used
        // for FavoriteObject.
        val member = GroupMember(memberJson)
        PlayerCache.instance.addPlayer(member)
    }

}
