/*
 * Checks, without any server, the screens the More list opens inside QuabetraActivity: credits,
 * tips, a base fragment's message dialog and theme colours. MoreActivity.open finds a row by the
 * userId of its ListItem, clicks it and builds a QuabetraActivity from the intent that click
 * started. text() asserts that a view is shown before reading its text, so hidden text fails the
 * test.
 */
package com.quabetra.letterpress.fragment

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.activity.MoreActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.ListItem
import com.quabetra.letterpress.helper.ThemeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The screens the More list opens in QuabetraActivity, their message dialog and the theme. */
@RunWith(RobolectricTestRunner::class)
class SimpleScreensTest {

    private fun more() = Robolectric.buildActivity(MoreActivity::class.java).setup().get()

    /** Taps the More list's row and starts the screen it asks for. */
    private fun MoreActivity.open(row: String): QuabetraActivity {
        val list = findViewById<ListView>(R.id.listView)
        // first throws when no row carries the key, so the test fails instead of tapping another
        // row.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as ListItem).userId == row }
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        return Robolectric.buildActivity(QuabetraActivity::class.java, shadowOf(this).nextStartedActivity).setup().get()
    }

    private fun QuabetraActivity.text(id: Int) = findViewById<TextView>(id).let { assertTrue(it.isShown); it.text.toString() }

    @Test
    fun theCreditsShowTheirTextAndCloseFinishesTheScreen() {
        val credits = more().open("credits")
        assertEquals(credits.getString(R.string.credits_content), credits.text(R.id.message))

        credits.findViewById<View>(R.id.close).performClick()
        assertTrue(credits.isFinishing)
    }

    @Test
    fun theTipsShowTheirTextAndBackFinishesTheScreen() {
        val tips = more().open("tipstricks")
        assertEquals(tips.getString(R.string.treasure_chest_tip), tips.text(R.id.messageText))

        tips.findViewById<View>(R.id.leftButton).performClick()
        assertTrue(tips.isFinishing)
    }

    @Test
    fun aMessageReportsTheTappedButtonToItsListener() {
        val screen = more().open("credits")
        val tapped = mutableListOf<Int>()
        (screen.supportFragmentManager.findFragmentByTag("ROOT") as AbsBaseFragment)
            .showMessageDialog("Title", "Text", "Yes", "No") { tapped += it }
        // The dialog is added through the fragment manager. idle() runs any queued work on the
        // main looper so it is attached before the lookup by the tag popup.
        shadowOf(Looper.getMainLooper()).idle()
        val message = screen.supportFragmentManager.findFragmentByTag("popup") as Message

        message.requireView().findViewById<TextView>(R.id.button2).apply { assertEquals("No", text) }.performClick()
        // The listener receives the id of the tapped button; here that is button2, which carries
        // the second label, "No".
        assertEquals(listOf(R.id.button2), tapped)
    }

    @Test
    fun aScreenOpenedAfterAThemeChangeUsesTheNewThemesColours() {
        // The theme is set before the screen is built, so its views take the dark theme's colours
        // when they are created.
        ThemeHelper.setCurrentTheme("dark")
        val credits = more().open("credits")

        assertEquals(credits.getColor(R.color.dark_tile), (credits.findViewById<View>(R.id.frame_content).background as ColorDrawable).color)
        assertEquals(credits.getColor(R.color.dark_text_on_board), credits.findViewById<TextView>(R.id.message).currentTextColor)
    }
}
