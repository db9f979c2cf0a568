package com.quabetra.letterpress.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.data.MemberState
import com.quabetra.letterpress.server.InviteGroupMember
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Group play against the stand-in server's groups: its explanation, Ann's own group (its screen,
 * its name, inviting by name or from her recent opponents, removing members), and answering
 * invitations.
 */
class GroupsTest : ServerTest() {
    @Before
    fun accounts() = signInAnnBesideBob()

    /** Ann's group "Owls", where Bob is a member and Carl is invited: its screen, once loaded. */
    private fun owls(): QuabetraActivity {
        val carl = account("Carl")
        val groupId = makeGroup("Owls")
        addMember(groupId, bob, "Bob")
        InviteGroupMember(carl, groupId, false, null).run()
        return open(ManageMyGroupFragment::class.java).also { screen -> await { screen.rows().size == 7 } }
    }

    private fun QuabetraActivity.rows() = rows(findViewById<RecyclerView>(R.id.group_list))

    /** Opens the recent players screen, waits for Bob, Ann's one opponent, taps his icon and gives the refusal's popup. */
    private fun inviteBob(): Pair<QuabetraActivity, View> {
        createMatch(bob)
        val activity = open(AddRecentPlayerFragment::class.java)
        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        await { grid.adapter!!.itemCount == 2 }
        rows(grid)[1].findViewById<View>(R.id.imageView).performClick()
        return activity to popupView(activity)
    }

    /** Types the name on the Group Name screen and saves it, as Ann does; waits for the screen to close. */
    private fun saveGroupName(screen: QuabetraActivity, name: String) {
        val save = screen.findViewById<View>(R.id.save)
        screen.findViewById<EditText>(R.id.user_name).setText(name)
        await { save.isEnabled }
        save.performClick()
        await { screen.isFinishing }
    }

    @Test
    fun theGameListsGroupPlayButtonExplainsGroupPlay() {
        val gameList = launchApp()
        gameList.findViewById<View>(R.id.group_play).performClick()
        val screen = open(shadowOf(gameList).nextStartedActivity)

        assertEquals(screen.getString(R.string.group_player_info), screen.findViewById<TextView>(R.id.info_view).text.toString())
        screen.findViewById<View>(R.id.close_button).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun myGroupShowsItsNameMembersAndInvitationsAndOpensTheWaysToInvite() {
        val activity = owls()

        assertEquals(listOf("Group Name Owls", "Invite players to your group.", "Members", "Add by User Name",
            "Add a Recent Player", "Bob 0 matches", "Carl Invited"), activity.rows().map { textOf(it) })
        for ((row, screen) in listOf(3 to AddMemberFragment::class.java, 4 to AddRecentPlayerFragment::class.java)) {
            activity.rows()[row].performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.getStringExtra("classname"))
        }
    }

    @Test
    fun aNameFoundAvailableAsItIsTypedIsSavedAndShownWhereverTheGroupIsNamed() {
        val activity = owls()
        // On the game list Ann has chosen her group in the groups panel.
        val gameList = launchApp()
        openGroups(gameList)[2].performClick()
        activity.rows()[0].performClick()
        saveGroupName(open(shadowOf(activity).nextStartedActivity), "Hawks")

        assertEquals("Hawks", myGroup().groupName)
        await { textOf(activity.rows()[0]) == "Group Name Hawks" && gameList.findViewById<TextView>(R.id.title).text.toString() == "Hawks" }
    }

    @Test
    fun aFoundUsernameIsInvitedToMyGroupWithABanner() {
        // Ann has no group yet: she names one, then invites straight away.
        saveGroupName(open(GroupNameFragment::class.java), "Owls")
        val screen = open(AddMemberFragment::class.java)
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
    fun aRecentOpponentRefusedForWantOfAGroupIsInvitedOnRetryWithABanner() {
        val (activity, popup) = inviteBob()

        // Ann has no group yet, so the server turns the invite down; she names one before retrying.
        saveGroupName(open(GroupNameFragment::class.java), "Owls")
        popup.findViewById<View>(R.id.button1).performClick()

        val grid = activity.findViewById<RecyclerView>(R.id.grid)
        await { grid.adapter!!.itemCount == 1 }
        assertEquals("Invited Bob to Owls.", activity.findViewById<TextView>(R.id.lblNotification).text.toString())
        assertEquals(listOf(ann, bob), myGroup().members.map { it.userId })
    }

    @Test
    fun aFullGroupTurnsTheInviteOfARecentOpponentDown() {
        server.maxGroupMembers = 1
        makeGroup("Owls")

        val (activity, popup) = inviteBob()

        assertEquals(activity.getString(R.string.join_group_max_reached), popup.findViewById<TextView>(R.id.message).text.toString())
        assertEquals(listOf(ann), myGroup().members.map { it.userId })
    }

    @Test
    fun recentPlayersTheServerCannotListEndWithTheMessageAndNoProgress() {
        server.stop()
        val activity = open(AddRecentPlayerFragment::class.java)

        assertTrue(textOf(popupView(activity)).startsWith(activity.getString(R.string.request_error_title)))
        assertNull(activity.supportFragmentManager.findFragmentByTag("fragment_pin"))
    }

    @Test
    fun confirmingRemoveTakesAMemberOutAndAnInvitationBack() {
        val activity = owls()

        for (name in listOf("Bob", "Carl")) {
            activity.rows().first { textOf(it).startsWith(name) }.findViewById<View>(R.id.status_icon).performClick()
            popupView(activity).findViewById<View>(R.id.button1).performClick()
            await { activity.rows().none { textOf(it).startsWith(name) } }
        }
        assertEquals(listOf(ann), myGroup().members.map { it.userId })
    }

    @Test
    fun anInvitedPlayerJoinsOneGroupAndDeclinesTheNextWithoutBlocking() {
        InviteGroupMember(bob, makeGroup("Owls"), false, null).run()
        val carl = signIn("Carl")
        val cats = makeGroup("Cats")
        InviteGroupMember(bob, cats, false, null).run()

        // Bob starts the app; the game list loads his groups and offers each invitation in turn.
        signInAs(bob, "Bob")
        val gameList = launchApp()
        for ((invitation, answer) in listOf("Ann invited you to join Owls." to R.id.confirm, "Carl invited you to join Cats." to R.id.button2)) {
            await { (gameList.supportFragmentManager.findFragmentByTag("invite") as DialogFragment?)?.view?.let { textOf(it).contains(invitation) } == true }
            (gameList.supportFragmentManager.findFragmentByTag("invite") as DialogFragment).requireView().findViewById<View>(answer).performClick()
        }
        // The answer to the second invitation is taken once Bob's app holds it.
        await { GroupCache.getGroup(cats).me.memberState == MemberState.INACTIVE }

        signInAs(carl, "Carl")
        assertEquals(MemberState.INACTIVE, myGroup().members.last().memberState)
        signInAs(ann, "Ann")
        assertEquals(MemberState.ACTIVE, myGroup().members.last().memberState)
        assertEquals(listOf<String>(), server.favorites(bob, true))
    }
}
