/*
 * Renames a group on the server, then updates every local copy of the name. getUrl rebuilds the
 * URL from the constructor values on each call and URL-encodes the name. On error, a server error
 * event is logged for every code except 102, and errorMessage is set. On success, the name is
 * saved, the cached group is updated and the current group is replaced if it is the default one. A
 * groups_changed intent then announces the change.
 */
package com.quabetra.letterpress.server

import android.content.Intent

import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.helper.getServerUrl

import java.net.URLEncoder
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

internal class SetGroupName(private val groupName: String, private val groupId: String, listener: HttpRequestListener?) : ServerBase(listener) {

    override fun getUrl(): String
        = getServerUrl("lpchange_group_name") + "&groupid=" + groupId + "&groupname=" + URLEncoder.encode(groupName)

    override fun getLogTag(): String
        = "SetGroupName"

    init {
        useAuthenticator = true
    }

    @Throws(JSONException::class)
    override fun onError(json: JSONObject) {
        // getString and getInt throw JSONException when errorMsg or errorCode is missing, which is
        // why onError is marked @Throws.
        val msg = json.getString("errorMsg")
        val code = json.getInt("errorCode")
        // error code 102 is not reported as a server error event
        if (code != 102) {
            val params = HashMap<String, String>()
            params["errorCode"] = code.toString()
            params["errorMsg"] = msg
            params["request"] = logTag
            QuabetraApp.logEvent("serverError", params)
        }

        // For a message M and code 102 this gives M, a newline, then "Code: 102".
        errorMessage = msg + "\nCode: " + code
    }

    override fun onSuccess(json: JSONObject) {
        Utils.saveGroupName(groupName)
        GroupCache.getGroup(groupId).groupName = groupName

        if (Utils.getCurrentGroup().equals(Utils.getDefaultGroup())) {
            Utils.setCurrentGroup(groupName)
        }

        // notify about group change
        val intent = Intent("com.quabetra.letterpress.groups_changed")
        intent.putExtra("groupName", groupName)
        intent.putExtra("groupId", groupId)
        // setPackage limits the broadcast to receivers in this app's own package.
        intent.setPackage(QuabetraApp.getAppContext().packageName)
        QuabetraApp.getAppContext().sendBroadcast(intent)
    }
}
