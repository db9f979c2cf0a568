package com.quabetra.letterpress.fragment

import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase

internal class DeleteAvatarListener(private val fragment: ManageAccountFragment) : SimpleHttpListener() {
    /**
     * The fragment's spinner hides when the delete request ends.
     */
    override fun onRequestFinished(request: ServerBase, completionCode: Int) {
        fragment.hideSpinner()
    }
}
