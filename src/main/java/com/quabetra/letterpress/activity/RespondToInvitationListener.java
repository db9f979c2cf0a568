/*
 * After a successful reply to a group invitation, asks the activity to broadcast the next cached
 * invitation. A failed reply shows nothing and stops the chain.
 */
package com.quabetra.letterpress.activity;

import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.ServerBase;

class RespondToInvitationListener extends SimpleHttpListener {
    final AbsBaseActivity activity;

    RespondToInvitationListener(AbsBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFinished(ServerBase serverBase, int completionCode) {
        if (serverBase.isSuccess()) {
            // trigger next invitation
            activity.checkForNextGroupInvitation();
        }
    }
}
