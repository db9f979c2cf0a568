/*
 * Sends an authenticated request that sets the user's name, passed URL-encoded in the query
 * string. onSuccess stores the same name locally through Utils.saveUsername.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.getServerUrl

import java.net.URLEncoder

import org.json.JSONObject

internal class SetUsername(private val username: String, listener: HttpRequestListener) : ServerBase(listener) {

    override fun getUrl(): String
        = getServerUrl("set_user") + "&username=" + URLEncoder.encode(username)

    override fun getLogTag(): String
        = "SetUsername"

    init {
        useAuthenticator = true
    }

    override fun onSuccess(json: JSONObject) {
        Utils.saveUsername(username)
    }
}
