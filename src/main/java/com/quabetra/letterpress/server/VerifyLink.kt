/*
 * Verifies a link id with the server. On success, it starts a LinkEmail request with the same id
 * and listener through RunnableHelper, then logs an analytics event.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.helper.getServerUrl
import com.quabetra.letterpress.helper.RunnableHelper

import org.json.JSONObject

internal class VerifyLink(private val linkId: String, listener: HttpRequestListener) : ServerBase(listener) {

    override fun getUrl(): String
        = getServerUrl("verify_link") + "&linkId=" + linkId

    override fun getLogTag(): String
        = "VerifyLink"

    init {
        useAuthenticator = true
    }

    override fun onSuccess(json: JSONObject) {
        RunnableHelper.runInScope(LinkEmail(linkId, listener))
        QuabetraApp.logEvent("VerifyLink", null)
    }
}
