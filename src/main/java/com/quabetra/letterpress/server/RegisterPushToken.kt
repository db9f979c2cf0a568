/*
 * Registers a push token with the server, always flagged production=true. Only onSuccess saves the
 * current time in milliseconds under "last-register-token" and the token under "gcm-token", so a
 * failed request leaves both stored values as they were.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class RegisterPushToken(private val token: String, listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = "${buildUrl("register_pushtoken")}&production=true&token=$token"

    override fun getLogTag() = "RegisterPushToken"

    override fun onSuccess(json: JSONObject) {
        Utils.putLong("last-register-token", System.currentTimeMillis())
        Utils.putString("gcm-token", token)
    }
}
