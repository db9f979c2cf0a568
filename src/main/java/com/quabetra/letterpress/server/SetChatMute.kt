package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.ChatObject
import com.quabetra.letterpress.helper.buildJsonUrl

import org.json.JSONException
import org.json.JSONObject

internal class SetChatMute(matchId: String?, opponentUserId: String?, mute: Boolean, listener: HttpRequestListener) : ServerBase(listener) {

    var chat: ChatObject? = null
        private set

    override val url: String
        get() {
            return mUrl
        }

    override val logTag: String
        get() {
            return "SetChatMute"
        }

    init {
        useAuthenticator = true
        // Built once at construction, so the url getter always returns this same string; mute
        // appears in the query as true or false.
        mUrl = buildJsonUrl("lpset_chat_mute") + "&matchid=" + matchId + "&opponentuserid=" + opponentUserId + "&mute=" + mute
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        // chat stays null until a successful reply containing a chat object has been parsed.
        chat = ChatObject(json.getJSONObject("chat"))
    }
}
