package com.quabetra.letterpress.server

import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.buildJsonUrl

import java.net.URLEncoder

import org.json.JSONObject

internal class SetUsername(private val username: String, listener: HttpRequestListener) : ServerBase(listener) {

    override val url: String
        get() = buildJsonUrl("set_user") + "&username=" + URLEncoder.encode(username)

    override val logTag: String
        get() = "SetUsername"

    init {
        useAuthenticator = true
    }

    override fun onSuccess(json: JSONObject) {
        // Saved only after the server accepts it, so a failed request keeps the old username.
        Utils.saveUsername(username)
    }
}
