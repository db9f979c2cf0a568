/*
 * Builds server JSON URLs as the base URL, "/", the request, ".json?appkey=" and the app code; the
 * other functions call it.
 */
package com.quabetra.letterpress.helper

import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils

fun buildJsonUrl(req: String): String {
    return "${Utils.baseUrl()}/$req.json?appkey=${QuabetraApp.getAppCode()}"
}

/** The server/ classes call buildJsonUrl under these names too. */
fun apiUrl(req: String) = buildJsonUrl(req)

fun buildUrl(req: String) = buildJsonUrl(req)

/**
 * Without this JVM name, the extension would clash with buildUrl(String), since both compile to
 * the same static signature.
 */
@JvmName("buildUrlOf")
fun String.buildUrl() = buildJsonUrl(this)

fun getServerUrl(req: String) = buildJsonUrl(req)
