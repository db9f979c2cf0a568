package com.quabetra.letterpress.fragment

import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase

internal class DeleteAvatarListener(private val fragment: ManageAccountFragment) : SimpleHttpListener() {
    /**
     * Any error on the delete request starts the fragment's spinner.
     */
    override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
        fragment.hideSpinner()
    }
}
