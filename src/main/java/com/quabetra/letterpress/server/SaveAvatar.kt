/*
 * Uploads an avatar image file as a multipart request.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.buildUrl
import java.io.File

class SaveAvatar(private val avatar: File, listener: HttpRequestListener?) : ServerBase(listener) {
    init {
        useAuthenticator = true
        isMultipart = true
    }

    override fun getUrl() = buildUrl("save_avatar")

    override fun getLogTag() = "SaveAvatar"

    /**
     * The file is always sent in the "userfile" field under the name "avatar.png", whatever the
     * File's own name is.
     */
    override fun writeBody() {
        writeFilePart("userfile", "avatar.png", avatar)
    }
}
