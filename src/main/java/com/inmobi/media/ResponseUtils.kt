/*
 * Treats a network response as successful only when its status code is 200 to 399 and it carries
 * no error.
 */
package com.inmobi.media

internal val NetworkResponse.isSuccessful: Boolean
    get() = statusCode() in 200..399 && error() == null
