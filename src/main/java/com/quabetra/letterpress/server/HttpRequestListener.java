package com.quabetra.letterpress.server;

/**
 * Outcome callbacks for a ServerBase request; AppConfig's background refresh ignores both.
 */
public interface HttpRequestListener {
    void onRequestComplete(ServerBase wrapper);
    void onRequestError(ServerBase wrapper, int iStatusCode);
}
