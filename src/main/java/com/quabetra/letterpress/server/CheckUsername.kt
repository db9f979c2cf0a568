/*
 * Checks whether a username is free and exposes the server's answer as isAvailable.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject
import java.net.URLEncoder

class CheckUsername(private val username: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${apiUrl("check_username")}&username=${URLEncoder.encode(username)}"
    }

    override fun getLogTag(): String {
        return "CheckUsername"
    }

    var isAvailable: Boolean = false
        private set

    override fun onSuccess(json: JSONObject) {
        // With no "available" key the result stays false, so callers cannot tell a missing answer
        // from a taken name.
        if (json.has("available")) {
            isAvailable = json.getBoolean("available")
        }
    }

}
