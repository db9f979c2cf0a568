package com.quabetra.letterpress.server;

/**
 * A ServerBase request's start and its end (success or not, once after any retries);
 * AppConfig's background refresh ignores both.
 */
public interface HttpRequestListener {
    void onRequestStarted(ServerBase request);
    void onRequestFinished(ServerBase request, int statusCode);
}
