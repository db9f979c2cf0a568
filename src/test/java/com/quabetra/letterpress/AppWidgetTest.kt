/*
 * Checks the home-screen widget as the launcher draws it. Before sign-in the count is empty. After
 * Ann signs in and a match against Bob leaves one game waiting on her, the widgets are refreshed
 * and the main looper is drained, and the count reads 1. Tapping the image then starts
 * MainActivity with "widget" as calledFrom.
 */
package com.quabetra.letterpress

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import com.quabetra.letterpress.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The home-screen widget, as the launcher shows it. */
class AppWidgetTest : ServerTest() {
    @Test
    fun theWidgetCountsTheGamesWaitingForMeAfterAChangeAndOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(LPAppWidgetProvider::class.java, R.layout.app_widget2)
        assertEquals("", widgets.getViewFor(id).findViewById<TextView>(R.id.gameCount).text.toString())

        signInAnnBesideBob()
        createMatch(bob)
        QuabetraApp.updateAppWidgets()
        // The count is read only after the main looper has run what the refresh set going.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", widgets.getViewFor(id).findViewById<TextView>(R.id.gameCount).text.toString())

        widgets.getViewFor(id).findViewById<android.view.View>(R.id.imageView).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("widget", opened.getStringExtra("calledFrom"))
    }
}
