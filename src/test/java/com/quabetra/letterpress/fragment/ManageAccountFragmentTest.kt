package com.quabetra.letterpress.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.SaveAvatar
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
import java.io.File

/**
 * The account screen's avatar row: a picked picture goes through the crop screen to the server,
 * and "remove" deletes it there.
 */
@RunWith(RobolectricTestRunner::class)
class ManageAccountFragmentTest {
    private lateinit var server: GameServer
    private lateinit var ann: String

    @Before
    fun setUp() {
        server = GameServer(listOf("cat")).start(0)
        Utils.setStringPref("api-server", server.baseUrl())
        ann = server.addAccount("Ann", "ann-password")
        Utils.setUserId(ann)
        Utils.setPassword("ann-password")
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

    private fun avatarUrl() = server.findPlayer(ann).getString("avatarURL")

    /** Taps the account screen's avatar row, then the given button of the popup it opens. */
    private fun chooseAvatarOption(activity: QuabetraActivity, button: Int) {
        val list = activity.findViewById<ListView>(R.id.list)
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val popup = activity.supportFragmentManager.findFragmentByTag("popup") as DialogFragment
        popup.requireView().findViewById<android.view.View>(button).performClick()
    }

    private fun openScreen() = Robolectric.buildActivity(QuabetraActivity::class.java,
        Intent().putExtra("classname", ManageAccountFragment::class.java.name)).setup().get()

    @Test
    fun aPickedPictureIsCroppedAndSavedAsTheAvatar() {
        val activity = openScreen()
        chooseAvatarOption(activity, R.id.positive_button)

        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picture = Uri.parse("content://pictures/1")
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture))

        val crop = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CropImageFragment::class.java.name, crop.getStringExtra("classname"))
        assertEquals(picture, crop.getParcelableExtra<Uri>("imageuri"))
        val png = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("uri", Uri.fromFile(png)))

        await { avatarUrl().isNotEmpty() }
    }

    @Test
    fun removingTheAvatarDeletesItOnTheServer() {
        val png = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        SaveAvatar(png, SimpleHttpListener()).run()
        assertTrue(avatarUrl().isNotEmpty())

        chooseAvatarOption(openScreen(), R.id.separator)

        await { avatarUrl().isEmpty() }
    }
}
