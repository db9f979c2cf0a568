/*
 * Waits the given time, then runs the action, and swallows any exception thrown by either step.
 */
package com.quabetra.letterpress.activity

import kotlinx.coroutines.delay

suspend fun delayedAction(
    timeMillis: Long,
    action: () -> Unit,
) {
    runCatching {
        delay(timeMillis)
        action()
    }
}
