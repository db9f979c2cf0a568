/*
 * After half a second, asks for notification permission and records the prompt as shown; if
 * launching throws, the flag is not set.
 */
package com.quabetra.letterpress.controller

import android.Manifest
import com.quabetra.letterpress.Utils
import kotlinx.coroutines.delay

suspend fun requestNotificationPermission() {
    delay(500L)

    try {
        GameList.pushNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        Utils.putBooleanPref("push-permission-shown", true)
    } catch (e: Throwable) {
    }
}
