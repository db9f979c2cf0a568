/*
 * Checks whether a group name is free and exposes the answer as isAvailable.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject
import java.net.URLEncoder

class CheckGroupName(private val groupName: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // The name is encoded as UTF-8, so spaces and non-ASCII characters reach the server
        // intact.
        return "${apiUrl("lpcheck_group_name")}&groupname=${URLEncoder.encode(groupName, "UTF-8")}"
    }

    override fun getLogTag(): String {
        return "CheckGroupName"
    }

    var isAvailable: Boolean = false
        private set

    override fun onSuccess(json: JSONObject) {
        // A reply without "available" leaves the default false, which reads the same as "taken".
        if (json.has("available")) {
            isAvailable = json.getBoolean("available")
        }
    }

}
