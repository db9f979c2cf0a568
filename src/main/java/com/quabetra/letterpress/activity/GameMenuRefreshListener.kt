/*
 * When a server request finishes, hides the activity's progress indicator and leaves the screen,
 * unless the activity is already finishing.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.ServerBase

class GameMenuRefreshListener constructor(private val activity: GameActivity) : SimpleHttpListener() {

    override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
        if (activity.isFinishing)
            return

        activity.hideProgress()
        activity.leaveScreen()
    }
}
