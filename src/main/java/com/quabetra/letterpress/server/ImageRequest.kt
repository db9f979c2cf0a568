/*
 * A plain image fetch for the given address, sent unauthenticated and without post data.
 */
package com.quabetra.letterpress.server

class ImageRequest(imageurl: String?) : ServerBase(imageurl, null) {
    init {
        useAuthenticator = false
        hasPostData = false
    }

    override fun getLogTag(): String {
        return "ImageRequest"
    }
}
