/*
 * Accepts or declines a group invitation and sends a block flag; both flags go into the query as
 * "true" or "false". On success, the server's integer memberState is mapped through
 * MemberState.fromIndex onto the cached group's own member entry, group.me.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.data.MemberState
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class RespondToInvitation(private val groupId: String, private val accepted: Boolean, private val blockUser: Boolean, listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = "${buildUrl("lpgroup_inviteresponse")}&groupid=$groupId&accepted=$accepted&block=$blockUser"

    override fun getLogTag() = "RespondToInvitation"

    override fun onSuccess(json: JSONObject) {
        val group = GroupCache.getInstance().getGroup(groupId)
        val memberState = json.getInt("memberState")
        group.me.memberState = MemberState.fromIndex(memberState)
    }
}
