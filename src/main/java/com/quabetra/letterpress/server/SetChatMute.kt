/*
 * Sends an authenticated request that mutes or unmutes chat with one opponent in one match. The
 * URL is built once in init from the constructor values. After onSuccess, chat holds the
 * ChatObject parsed from the response's "chat" field; until then it is null.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.ChatObject
import com.quabetra.letterpress.helper.getServerUrl

import org.json.JSONException
import org.json.JSONObject

internal class SetChatMute(matchId: String?, opponentUserId: String?, mute: Boolean, listener: HttpRequestListener) : ServerBase(listener) {

    var chat: ChatObject? = null
        private set

    private val mUrl: String

    override fun getUrl(): String
        {
            return mUrl
        }

    override fun getLogTag(): String
        {
            return "SetChatMute"
        }

    init {
        useAuthenticator = true
        mUrl = getServerUrl("lpset_chat_mute") + "&matchid=" + matchId + "&opponentuserid=" + opponentUserId + "&mute=" + mute
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        // getJSONObject throws JSONException when "chat" is absent, so chat then stays null.
        chat = ChatObject(json.getJSONObject("chat"))
    }
}
