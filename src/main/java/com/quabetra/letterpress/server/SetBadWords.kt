/*
 * Sets the user's bad-words preference on the server, sending the flag as "true" or "false"; no
 * response data is read here.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.buildUrl

class SetBadWords(private val useBadWords: Boolean, listener: HttpRequestListener) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = "${buildUrl("lpset_badwords")}&lpusebadwords=$useBadWords"

    override fun getLogTag() = "SetBadWords"
}
