/*
 * Handles the end of a group list load: on success it starts the load of group details with no
 * listener, and on a failed load it does nothing.
 */
package com.quabetra.letterpress.fragment;

import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.ListGroups;
import com.quabetra.letterpress.server.ServerBase;

class ListGroupsListener extends SimpleHttpListener {
    final VerifyLinkListener verifyListener;

    ListGroupsListener(VerifyLinkListener verifyListener) {
        this.verifyListener = verifyListener;
    }

    @Override
    public void onRequestFinished(ServerBase server, int statusCode) {
        if (server.isSuccessful()) {
            ListGroups.Companion.loadDetails(null);
        }
    }
}
