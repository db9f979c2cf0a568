package com.quabetra.letterpress.controller

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The game list's rows from the top: a row's tag where it is a String (a match id, "newgame"), else its text. */
internal fun MainActivity.gameListRows(): List<String> {
    val list = findViewById<ViewGroup>(R.id.list_view_matches)
    return (0 until list.childCount).map { list.getChildAt(it) }.map { row ->
        row.tag as? String ?: (row.findViewById<TextView>(R.id.title_text) ?: row.findViewById(R.id.item_text)).text.toString()
    }
}

/**
 * The start screens MainActivity shows through the controllers, and the game list of a signed-in
 * player, filled from the stand-in server.
 */
class GameListTest : ServerTest() {
    @Before
    fun skipWelcomePopup() {
        Utils.setBooleanPref("welcome-popup-shown", true)
    }

    @Test
    fun tappingAGameRowOpensThatGame() {
        signIn("Ann")
        val bob = account("Bob")
        val letters = "CATSCATSCATSCATSCATSCATSC"
        val create = CreateMatch(letters, ServerData(letters.map { it.code }.toIntArray()).toJson(), bob, SimpleHttpListener())
        create.run()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<View>(R.id.list_view_matches)
        var row: View? = null
        await {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            row = list.findViewWithTag(create.matchId)
            row != null
        }

        touch(row!!.findViewById(R.id.swipe_layout))

        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(GameActivity::class.java.name, started.component!!.className)
        assertEquals(create.matchId, started.getStringExtra("gameId"))
    }

    @Test
    fun aNewPlayerStartsOnTheWelcomeScreenAndGoesOnToSignIn() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.button1).performClick()

        await { activity.findViewById<View>(R.id.signin_title) != null }
        await { activity.findViewById<View>(R.id.button1) == null }
    }

    @Test
    fun theTitleOpensAndClosesTheGroupsPanel() {
        signIn("Ann")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val panel = activity.findViewById<View>(R.id.group_panel_container)

        activity.findViewById<View>(R.id.title_layout).performClick()
        await { panel.visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.group_panel_scrim).performClick()
        await { panel.visibility != View.VISIBLE }
    }
}
