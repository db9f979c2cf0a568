/*
 * Tells the server that one chat message in a match has been read; the match id, chat id and
 * sending user id go into the query, and no response data is parsed.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.buildUrl

class MarkChatMessageAsRead(private val matchId: String, private val chatId: Int, private val sendingUserId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "${buildUrl("lpmark_chat_read")}&matchid=$matchId&chatid=$chatId&sendinguserid=$sendingUserId"
    }

    override fun getLogTag() = "MarkAsRead"
}
