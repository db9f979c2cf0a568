/*
 * Fetches one page of chat messages for a match, parsing each entry of "chatList" into a
 * ChatObject in chats.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.ChatObject
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListChat(
    private val matchId: String,
    private val offset: Int,
    private val count: Int,
    listener: HttpRequestListener
) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    val chats = mutableListOf<ChatObject>()

    /**
     * Example: matchId m1, count 20, offset 0 appends "&matchid=m1&count=20&offset=0".
     */
    override fun getUrl(): String {
        return "lplist_chat".buildUrl() + "&matchid=" + matchId +
                "&count=" + count + "&offset=" + offset
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        // A missing "chatList" throws JSONException, and an empty one leaves chats empty.
        val array: JSONArray = json.getJSONArray("chatList")
        val size: Int = array.length()
        for (index in 0 until size) {
            chats.add(ChatObject(array.getJSONObject(index)))
        }
    }

    override fun getLogTag(): String {
        return "ListChat"
    }

}
