/*
 * Sends an authenticated request to delete_avatar with no parameters and no reply handling of its
 * own.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.apiUrl

class DeleteAvatar(listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return apiUrl("delete_avatar")
    }

    override fun getLogTag(): String {
        return "DeleteAvatar"
    }

}
