/*
 * Sends a chat message for a match in the query string and keeps the "chat" object the server
 * returns; getChat reads it and is null until the request succeeds.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.ChatObject
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject
import java.net.URLEncoder

class SendChatMessage(private val matchId: String, private val message: String, listener: HttpRequestListener?) : ServerBase(listener) {
    private var chat: ChatObject? = null

    init {
        useAuthenticator = true
    }

    fun getChat() = chat

    /**
     * The text is form-encoded, so spaces become '+' and reserved characters become %XX escapes.
     */
    override fun getUrl() = "${buildUrl("lpsend_chat")}&matchid=$matchId&chattext=${URLEncoder.encode(message)}"

    override fun getLogTag() = "SendChatMessage"

    override fun onSuccess(json: JSONObject) {
        chat = ChatObject(json.getJSONObject("chat"))
    }
}
