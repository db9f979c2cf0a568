package com.quabetra.letterpress.fragment

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.data.MemberState
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.SetGroupName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Group play: its explanation, inviting by name, and answering invitations, against the stand-in
 * server's groups.
 */
class GroupsTest : ServerTest() {
    @Before
    fun accounts() {
        Utils.setBooleanPref("welcome-popup-shown", true)
        signInAnnBesideBob()
    }

    /** Makes the signed-in player's group; returns its id. */
    private fun makeGroup(name: String): String {
        SetGroupName(name, "", null).run()
        return myGroup().groupId
    }

    private fun myGroup() = GetMyGroup(null).apply { run() }.group

    private fun open(intent: Intent) = Robolectric.buildActivity(QuabetraActivity::class.java, intent).setup().get()

    @Test
    fun theGameListsGroupPlayButtonExplainsGroupPlay() {
        val gameList = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        gameList.findViewById<View>(R.id.group_play).performClick()
        val screen = open(shadowOf(gameList).nextStartedActivity)

        assertEquals(screen.getString(R.string.group_player_info), screen.findViewById<TextView>(R.id.info_view).text.toString())
        screen.findViewById<View>(R.id.close_button).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFoundUsernameIsInvitedToMyGroupWithABanner() {
        makeGroup("Owls")
        val screen = open(Intent().putExtra("classname", AddMemberFragment::class.java.name))
        val name = screen.findViewById<EditText>(R.id.edit_text)
        val send = screen.findViewById<View>(R.id.send)

        name.setText("Bob")
        await { send.isEnabled }
        send.performClick()

        await { screen.findViewById<TextView>(R.id.lblNotification).text.toString() == "Invited Bob to Owls." }
        assertEquals("", name.text.toString())
        assertEquals(listOf(ann, bob), myGroup().members.map { it.userId })
    }

    @Test
    fun anInvitedPlayerJoinsOneGroupAndDeclinesTheNextWithoutBlocking() {
        InviteGroupMember(bob, makeGroup("Owls"), false, null).run()
        val carl = signIn("Carl")
        InviteGroupMember(bob, makeGroup("Cats"), false, null).run()

        // Bob starts the app; the game list loads his groups and offers each invitation in turn.
        signInAs(bob, "Bob")
        val gameList = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((invitation, answer) in listOf("Ann invited you to join Owls." to R.id.button1, "Carl invited you to join Cats." to R.id.button2)) {
            await { (gameList.supportFragmentManager.findFragmentByTag("invite") as DialogFragment?)?.view?.let { textOf(it).contains(invitation) } == true }
            (gameList.supportFragmentManager.findFragmentByTag("invite") as DialogFragment).requireView().findViewById<View>(answer).performClick()
        }

        signInAs(carl, "Carl")
        await { myGroup().members.last().memberState == MemberState.INACTIVE }
        signInAs(ann, "Ann")
        assertEquals(MemberState.ACTIVE, myGroup().members.last().memberState)
        assertEquals(listOf<String>(), server.favorites(bob, true))
    }
}
