/*
 * Drives the More screen through its list rows after signing in against the test server, and
 * checks what each row starts. Help rows are checked by the root fragment of the screen they open,
 * and link rows by the ACTION_VIEW intent they fire. The share and feedback dialogs are checked by
 * the intents behind their buttons, and the checkable settings by both the stored preference and
 * the drawn checkbox. The theme list and the unlock screen's price get checks of their own.
 * Started intents come off the Robolectric shadow's queue one at a time, so each tap is read back
 * before the next.
 */
package com.quabetra.letterpress.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.adapter.ListItem
import com.quabetra.letterpress.fragment.GroupPlayFragment
import com.quabetra.letterpress.fragment.How2PlayFragment
import com.quabetra.letterpress.fragment.PreviousPlayersFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The More screen's rows, as the game list's More button opens it. */
class MoreActivityTest : ServerTest() {
    /**
     * Taps a row of this screen's list by the same string key that the list's items carry as their
     * userId.
     */
    private fun MoreActivity.tap(row: String) = tapRow(findViewById<ListView>(R.id.listView), row)

    @Test
    fun theHelpRowsOpenTheirScreensAndTheLinkRowsTheirAddresses() {
        signIn("Ann")
        val more = more()
        // open returns the activity that the row starts, so its fragment manager can be searched
        // for the help page under the ROOT tag.
        val how2Play = more.open("how2play")
        assertTrue(how2Play.supportFragmentManager.findFragmentByTag("ROOT") is How2PlayFragment)
        assertTrue(more.open("groupplay").supportFragmentManager.findFragmentByTag("ROOT") is GroupPlayFragment)

        // Each link row is mapped to the exact address it must view. The two legal rows share one
        // page.
        val links = mapOf("videotour" to Constants.DEFAULT_VIDEO_TOUR_URL,
            "submitword" to "https://global.oup.com/academic/category/dictionaries-and-reference/oedsubform/?cc=us&lang=en&",
            "moreapps" to "http://www.gamestudio.example/", "web" to "http://www.wordtiles.example",
            "support" to "http://www.wordtiles.example/support.html", "twitter" to "https://twitter.com/wordtilesgame",
            "facebook" to "https://www.facebook.com/WordTilesGame/", "copyrights" to "http://www.wordtiles.example/legalese.html",
            "privacypolicy" to "http://www.wordtiles.example/legalese.html")
        // nextStartedActivity removes the oldest unread intent from the queue, so reading it right
        // after each tap pairs each row with its own intent. The row name is the assertion
        // message, which shows which row failed.
        for ((row, url) in links) {
            more.tap(row)
            val view = shadowOf(more).nextStartedActivity
            assertEquals(row, Intent.ACTION_VIEW, view.action)
            assertEquals(row, url, view.dataString)
        }
        // How to play's own button plays the same tour.
        how2Play.findViewById<View>(R.id.btn_yes).performClick()
        // The tour button's intent is read from the How to play activity's own shadow, not from
        // More's.
        assertEquals(Constants.DEFAULT_VIDEO_TOUR_URL, shadowOf(how2Play).nextStartedActivity.dataString)
    }

    @Test
    fun tellAFriendSharesAnInvitationWithMyNameAndId() {
        // signIn returns the player id, which the shared text must contain.
        val ann = signIn("Ann")
        val more = more()
        more.tap("tellafriend")

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The share option is the last entry of the tell-a-friend dialog, so its index is count -
        // 1 rather than a fixed number.
        dialog.listView.performItemClick(null, dialog.listView.count - 1, 0)
        val chooser = shadowOf(more).nextStartedActivity
        // The started activity is a chooser that wraps the real share intent in EXTRA_INTENT, so
        // the text is read from the inner intent.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Play Letterpress with me! Look for Ann (player $ann).", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun withoutTheTwitterAppATweetLinksToThisAppsStorePage() {
        signIn("Ann")
        val more = more()
        more.tap("tellafriend")

        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Item 0 of the same dialog is the tweet option. With no Twitter app installed in the
        // test, the tweet becomes a web intent that carries this package's store page.
        val tweet = shadowOf(more).nextStartedActivity.dataString!!
        assertTrue(tweet, tweet.startsWith("http://www.twitter.com/intent/tweet?url=https://play.google.com/store/apps/details?id=com.quabetra.letterpress&"))
    }

    @Test
    fun previousPlayersTheServerCannotListEndWithTheMessageAndNoProgress() {
        signIn("Ann")
        // Stopping the server before the screen opens makes its list request fail.
        server.stop()
        val players = open(PreviousPlayersFragment::class.java)

        assertTrue(textOf(popupView(players)).startsWith(players.getString(R.string.request_error_title)))
        // The progress fragment, tagged fragment_pin, must be gone once the error message shows.
        assertNull(players.supportFragmentManager.findFragmentByTag("fragment_pin"))
    }

    @Test
    fun theFeedbackDialogRatesTheAppWritesToUsOrCloses() {
        signIn("Ann")
        val more = more()
        // Each feedback button is paired with the address it should view. Cancel maps to null
        // because it starts nothing.
        val answers = mapOf(R.id.positive to "market://details?id=com.quabetra.letterpress",
            R.id.negative to "http://www.wordgame.example/contact-us.html", R.id.cancel_message to null)
        for ((button, url) in answers) {
            more.tap("feedback")
            popupView(more).findViewById<View>(button).performClick()
            // Idling the main looper runs the posted dismissal, so the popup fragment is gone
            // before the check.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(more.supportFragmentManager.findFragmentByTag("popup"))
            // The safe call lets the cancel case compare null with null when no activity was
            // started.
            assertEquals(url, shadowOf(more).nextStartedActivity?.dataString)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theCheckableRowsSwitchTheSettingsTheCodeReadsAndShowThem() {
        signIn("Ann")
        val more = more()
        val list = more.findViewById<ListView>(R.id.listView)
        /** Whether the row's box, as drawn under its tint, is filled in its middle. */
        fun shownChecked(row: String): Boolean {
            // Finds the row's adapter position by its userId. first throws if no row has that id,
            // which fails the test.
            val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as ListItem).userId == row }
            val box = list.adapter.getView(position, null, list).findViewById<ImageView>(R.id.checkbox)
            // The checkbox drawable is drawn into a 48 by 48 bitmap and its centre pixel (24, 24)
            // is sampled, so a nonzero alpha means a filled, checked box. NATIVE graphics mode
            // makes the drawing produce real pixels.
            val drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
            box.drawable.apply { setBounds(0, 0, 48, 48) }.draw(Canvas(drawn))
            return Color.alpha(drawn.getPixel(24, 24)) != 0
        }
        // Maps each row id to the Preferences getter for that setting.
        val readers = mapOf("wordvalidator" to Preferences::isWordValidator, "statusbar" to Preferences::isStatusBar,
            "sounds" to Preferences::isSoundsEnabled, "removegameanimation" to Preferences::isRemoveGameAnimation,
            "gameoveranimation" to Preferences::isGameOverAnimation, "groupingtitles" to Preferences::isGroupingTitles)
        for ((row, read) in readers) {
            // Each row is tested from whatever value the setting starts with. The box must first
            // match that value, and then one tap must flip both the stored value and the drawn
            // box.
            val before = read()
            assertEquals(row, before, shownChecked(row))
            more.tap(row)
            assertEquals(row, !before, read())
            assertEquals(row, !before, shownChecked(row))
        }
    }

    @Test
    fun aChosenThemeIsStoredAndRecoloursTheMoreScreen() {
        signIn("Ann")
        val more = more()
        val themes = more.open("theme")
        // The theme screen lists eight themes.
        assertEquals(8, themes.findViewById<ListView>(R.id.list).adapter.count)
        tapRow(themes.findViewById(R.id.list), "dark")

        // The choice is stored under current-theme. The More screen, still alive beneath, repaints
        // its title in the dark text colour.
        assertEquals("dark", Utils.getPrefString("current-theme", null))
        assertEquals(more.getColor(R.color.dark_text_on_board), more.findViewById<TextView>(R.id.title).currentTextColor)
    }

    @Test
    fun theUnlockScreenShowsThePriceTheStoreGave() {
        signIn("Ann")
        // Setting up MainActivity starts the store query that fills in the formatted price, and
        // await holds the test until it arrives.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await { Preferences.getFormattedPrice() == "$2.99" }

        val unlock = more().open("unlockpaidversion")
        assertEquals("$2.99", unlock.findViewById<TextView>(R.id.priceText).text.toString())
        // The description is the motivation string formatted with the signed-in player's name.
        assertEquals(unlock.getString(R.string.motivation, "Ann"), unlock.findViewById<TextView>(R.id.descriptionText).text.toString())
    }
}
