package com.quabetra.letterpress.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.SetGroupName
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The group screen: confirming "remove" on an invited player's icon takes the invitation back.
 */
@RunWith(RobolectricTestRunner::class)
class ManageMyGroupFragmentTest {
    private lateinit var server: GameServer

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        Utils.setStringPref("api-server", server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    private fun myGroup() = GetMyGroup(null).apply { run() }.group

    @Test
    fun confirmingRemoveTakesBackTheInvitation() {
        val ann = server.addAccount("Ann", "a")
        val bob = server.addAccount("Bob", "b")
        Utils.setUserId(ann)
        Utils.setPassword("a")
        SetGroupName("Owls", "", null).run()
        InviteGroupMember(bob, myGroup().groupId, false, null).run()

        val activity = Robolectric.buildActivity(QuabetraActivity::class.java,
            Intent().putExtra("classname", ManageMyGroupFragment::class.java.name)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.group_list)
        fun memberIcon(): View? = (0 until list.childCount).map { list.getChildAt(it) }
            .firstNotNullOfOrNull { it.findViewById<View>(R.id.status_icon) }
        // The member's row comes after five fixed rows, so the list is laid out tall enough to hold it.
        await {
            list.measure(exactly(480), exactly(4000))
            list.layout(0, 0, 480, 4000)
            memberIcon() != null
        }

        memberIcon()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val popup = activity.supportFragmentManager.findFragmentByTag("popup") as DialogFragment
        popup.requireView().findViewById<View>(R.id.button1).performClick()

        await { list.adapter!!.itemCount == 5 }
        assertEquals(listOf(ann), myGroup().members.map { it.userId })
    }
}
