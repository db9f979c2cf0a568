/*
 * After half a second, marks the safeguard popup as shown and offers it in a two-button dialog.
 * Only the first button starts QuabetraActivity hosting SafeguardStep1, through the safeguard
 * account launcher.
 */
package com.quabetra.letterpress.controller

import android.content.Intent
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.fragment.SafeguardStep1
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun showSafeguardPopup(scope: CoroutineScope, activity: MainActivity) {
    delay(500L)
    // The flag is saved before the dialog appears, so the popup counts as shown even if the user
    // dismisses it or picks no.
    Utils.putBooleanPref("safeguard-popup-shown", true)
    val resources = activity.resources
    val title = resources.getString(R.string.safeguard_alert_title)
    val body = resources.getString(R.string.safeguard_alert_body)
    val okButtonTitle = resources.getString(R.string.ok)
    val noButtonTitle = resources.getString(R.string.no_thanks)
    activity.showMessageWithButtons(title, body, okButtonTitle, noButtonTitle) { buttonId ->
        if(buttonId == R.id.button1) {
            try {
                val intent = Intent(activity, QuabetraActivity::class.java)
                // The fragment's class name goes as the "classname" extra; a launch error is only
                // logged.
                intent.putExtra("classname", SafeguardStep1::class.java.name)
                GameList.safeguardAccountLauncher.launch(intent)
            } catch (e: Throwable) {
                Debugging.logException(e)
            }
        }
    }
}
