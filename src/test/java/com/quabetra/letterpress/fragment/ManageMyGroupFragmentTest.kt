package com.quabetra.letterpress.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.RespondToInvitation
import com.quabetra.letterpress.server.SetGroupName
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The group screen: Ann's group "Owls", where Bob is a member and Carl is invited.
 */
class ManageMyGroupFragmentTest : ServerTest() {
    private lateinit var carl: String

    @Before
    fun owls() {
        signInAnnBesideBob()
        carl = account("Carl")
        SetGroupName("Owls", "", null).run()
        val groupId = myGroup().groupId
        InviteGroupMember(bob, groupId, false, null).run()
        InviteGroupMember(carl, groupId, false, null).run()
        signInAs(bob, "Bob")
        RespondToInvitation(groupId, true, false, null).run()
        signInAs(ann, "Ann")
    }

    private fun myGroup() = GetMyGroup(null).apply { run() }.group

    private fun open(screen: Class<*>) = Robolectric.buildActivity(QuabetraActivity::class.java,
        Intent().putExtra("classname", screen.name)).setup().get()

    private fun QuabetraActivity.rows() = rows(findViewById<RecyclerView>(R.id.group_list))

    @Test
    fun myGroupShowsItsNameMembersAndInvitations() {
        val activity = open(ManageMyGroupFragment::class.java)

        await { activity.rows().size == 7 }
        assertEquals(listOf("Group Name Owls", "Invite players to your group.", "Members", "Add by User Name",
            "Add a Recent Player", "Bob 0 matches", "Carl Invited"), activity.rows().map { textOf(it) })
    }

    @Test
    fun aNameFoundAvailableAsItIsTypedIsSavedAndShownOnMyGroup() {
        val activity = open(ManageMyGroupFragment::class.java)
        activity.rows()[0].performClick()
        val rename = Robolectric.buildActivity(QuabetraActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val save = rename.findViewById<View>(R.id.save)

        rename.findViewById<EditText>(R.id.user_name).setText("Hawks")
        await { save.isEnabled }
        save.performClick()

        await { rename.isFinishing }
        assertEquals("Hawks", myGroup().groupName)
        await { textOf(activity.rows()[0]) == "Group Name Hawks" }
    }

    @Test
    fun confirmingRemoveTakesAMemberOutAndAnInvitationBack() {
        val activity = open(ManageMyGroupFragment::class.java)
        await { activity.rows().size == 7 }

        for (name in listOf("Bob", "Carl")) {
            activity.rows().first { textOf(it).startsWith(name) }.findViewById<View>(R.id.status_icon).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val popup = activity.supportFragmentManager.findFragmentByTag("popup") as DialogFragment
            popup.requireView().findViewById<View>(R.id.button1).performClick()
            await { activity.rows().none { textOf(it).startsWith(name) } }
        }
        assertEquals(listOf(ann), myGroup().members.map { it.userId })
    }
}
