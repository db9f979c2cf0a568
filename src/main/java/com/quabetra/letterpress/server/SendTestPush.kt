/*
 * Asks the server to send a test push; the request has no parameters and does no response handling
 * of its own.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.buildUrl

class SendTestPush(listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
    }

    override fun getUrl() = buildUrl("send_test_push")

    override fun getLogTag() = "SendTestPush"
}
