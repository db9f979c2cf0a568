package com.quabetra.letterpress.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateFavorite
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.RespondToInvitation
import com.quabetra.letterpress.server.SetGroupName
import java.io.File
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewGameScratchTest : ServerTest() {
    private fun shot(root: View, name: String) {
        val b = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        File("/tmp/ng/$name.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    private fun open(c: Class<*>) = Robolectric.buildActivity(QuabetraActivity::class.java, Intent().putExtra("classname", c.name)).setup().get()
    private fun settle(a: QuabetraActivity, name: String) {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }
        shot(a.window.decorView, name)
        (a.supportFragmentManager.findFragmentByTag("popup") as DialogFragment?)?.dialog?.window?.decorView?.let { shot(it, "$name-popup") }
    }

    @Test
    fun screens() {
        val ann = signIn("Ann")
        val bob = account("Bob")
        CreateFavorite(bob, true, true, false, SimpleHttpListener()).run()
        settle(open(NewGameFragment::class.java), "newgame")
        settle(open(ManageFavoritesFragment::class.java), "favorites")
        settle(open(BotPlayersFragment::class.java), "bots")
        settle(open(PreviousPlayersFragment::class.java), "previous")
        SetGroupName("Owls", "", null).run()
        val groupId = GetMyGroup(null).apply { run() }.group.groupId
        InviteGroupMember(bob, groupId, false, null).run()
        signInAs(bob, "Bob")
        RespondToInvitation(groupId, true, false, null).run()
        signInAs(ann, "Ann")
        Utils.setCurrentGroupid(groupId)
        Utils.setCurrentGroupname("Owls")
        settle(open(NewGameFragment::class.java), "group")
    }
}
