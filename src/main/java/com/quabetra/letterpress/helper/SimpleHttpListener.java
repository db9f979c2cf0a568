/*
 * HttpRequestListener whose two callbacks do nothing, so a subclass can override only the one it
 * needs.
 */
package com.quabetra.letterpress.helper;

import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;

public class SimpleHttpListener implements HttpRequestListener {
    @Override
    public void onRequestFinished(ServerBase server, int statusCode) {
    }

    @Override
    public void onRequestStarted(ServerBase server) {
    }
}
