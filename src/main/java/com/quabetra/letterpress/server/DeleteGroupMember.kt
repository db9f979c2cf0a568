/*
 * Removes a member from a group on the server, then mirrors the removal in the locally cached
 * group.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class DeleteGroupMember(private val userId: String, private val groupId: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("lpdelete_group_member")}&groupid=$groupId&userid=$userId"
    }

    override fun getLogTag(): String {
        return "DeleteGroupMember"
    }

    override fun onSuccess(json: JSONObject) {
        // The reply body is ignored. Only the ids passed to the constructor decide what is removed
        // from GroupCache.
        GroupCache.instance.getGroup(groupId).removeMember(userId)
    }

}
