/*
 * Turns chat blocking on or off on the server, sending the flag as "true" or "false"; the response
 * is not parsed here.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.buildUrl

class SetBlockChat(private val block: Boolean, listener: HttpRequestListener) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = "${buildUrl("lpset_blockchat")}&blockchat=$block"

    override fun getLogTag() = "SetBlockChat"
}
