/*
 * Requests removal of the email; it uses ServerBase's no-argument constructor, so no listener is
 * given.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.buildUrl

class RemoveEmail : ServerBase() {
    override fun getUrl() = buildUrl("remove_email")

    override fun getLogTag() = "RemoveEmail"
}
