package com.quabetra.letterpress.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.SetGroupName
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Inviting a recent opponent to my group, from the list of Ann's opponents (Bob).
 */
class AddRecentPlayerFragmentTest : ServerTest() {
    @Before
    fun annPlayedBob() {
        signInAnnBesideBob()
        createMatch(bob)
    }

    private fun members() = GetMyGroup(null).apply { run() }.group.members.map { it.userId }

    /** Opens the screen, waits for Bob's row and taps his icon. */
    private fun inviteBob(): QuabetraActivity {
        val activity = Robolectric.buildActivity(QuabetraActivity::class.java,
            Intent().putExtra("classname", AddRecentPlayerFragment::class.java.name)).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        await { grid.adapter!!.itemCount == 2 }
        rows(grid)[1].findViewById<View>(R.id.imageView).performClick()
        return activity
    }

    private fun QuabetraActivity.popup() = (supportFragmentManager.findFragmentByTag("popup") as DialogFragment).requireView()

    @Test
    fun aRefusedInviteIsSentAgainOnRetryAndTheBannerNamesThePlayer() {
        val activity = inviteBob()

        // Ann has no group yet, so the server turns the invite down; she makes one before retrying.
        await { activity.supportFragmentManager.findFragmentByTag("popup") != null }
        SetGroupName("Owls", "", null).run()
        GetMyGroup(null).run()
        activity.popup().findViewById<View>(R.id.button1).performClick()

        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        await { grid.adapter!!.itemCount == 1 }
        assertEquals("Invited Bob to Owls.", activity.findViewById<TextView>(R.id.lblNotification).text.toString())
        assertEquals(listOf(ann, bob), members())
    }

    @Test
    fun aFullGroupTurnsTheInviteDown() {
        server.maxGroupMembers = 1
        SetGroupName("Owls", "", null).run()
        GetMyGroup(null).run()

        val activity = inviteBob()

        await { activity.supportFragmentManager.findFragmentByTag("popup") != null }
        assertEquals(activity.getString(R.string.join_group_max_reached), activity.popup().findViewById<TextView>(R.id.message).text.toString())
        assertEquals(listOf(ann), members())
    }
}
