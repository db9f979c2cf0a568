/*
 * Asks the server to start verifying an email address. The request carries a client id created
 * once, in init.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.getServerUrl

import java.net.URLEncoder

import org.json.JSONObject

internal class VerifyEmail(private val email: String, listener: HttpRequestListener) : ServerBase(listener) {
    private val clientId: String

    override fun getUrl(): String
        = getServerUrl("request_verify") + "&email=" + URLEncoder.encode(email) + "&clientId=" + clientId

    override fun getLogTag(): String
        = "VerifyEmail"

    init {
        useAuthenticator = true
        // getUrl and onSuccess both read this one field, so the id sent is the same id later
        // stored under "tempid".
        clientId = Utils.createClientId()
    }

    override fun onSuccess(json: JSONObject) {
        QuabetraApp.logEvent("VerifyEmail", null)
        Utils.saveString("tempid", clientId)
    }

}
