/*
 * Drives the Manage Account screens through Robolectric against ServerTest's server, then checks
 * both what the screens show and what the server and the local preferences hold. Each test signs
 * Ann in, builds MainActivity, goes through More to the Manage Account list and opens a row.
 * Screens started with a plain intent are built with open(intent), and results of screens started
 * for a result are handed back by hand with receiveResult. The safeguard helpers run in a fixed
 * order: step2 types the email and waits for the second step, enterCode submits a code and drains
 * the main looper, and closeVerified checks that OK returns to MainActivity.
 */
package com.quabetra.letterpress.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CheckEmail
import com.quabetra.letterpress.server.SaveAvatar
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Manage my account, from the More screen's row: the player's name, the avatar and the email
 * safeguard, and the safeguard steps reached from the connect screen of a new install.
 */
class ManageAccountFragmentTest : ServerTest() {
    @Before
    fun signInAsAnn() {
        // This is stored before signIn and before any activity is built, so every screen in these
        // tests starts with it already set.
        Utils.setBooleanPref("welcome-popup-shown", true)
        ann = signIn("Ann")
    }

    /** The app as started, then More's "Manage Account" row. */
    private fun accountScreen(): QuabetraActivity {
        // setup() takes the activity through create, start and resume. The activity object is not
        // kept; only its effect on the player cache and on later screens matters.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // MainActivity caches the signed-in player by name once the server answers.
        await { PlayerCache.getInstance().getPlayer("Ann") != null }
        // The await above keeps the More screen from opening before the player is known.
        return more().open("manageaccount")
    }

    /**
     * Taps the row matching the key in this screen's ListView, then builds the activity that tap
     * asked for. nextStartedActivity removes the intent it returns from the queue, so a second
     * call would see the next one.
     */
    private fun QuabetraActivity.open(row: String): QuabetraActivity {
        tapRow(findViewById<ListView>(R.id.list), row)
        return open(shadowOf(this).nextStartedActivity)
    }

    /**
     * This is null when no dialog tagged "popup" is attached; it is used to show that a too-short
     * code raises no dialog.
     */
    private fun QuabetraActivity.popup() = supportFragmentManager.findFragmentByTag("popup") as DialogFragment?

    private fun avatarUrl() = server.findPlayer(ann).getString("avatarURL")

    @Test
    fun aNewNameIsCheckedAsTypedAndSavedOnTheServer() {
        // Offline, the screen says so first.
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // With no active network info, the connectivity shadow reports the device offline, which
        // brings up the Cancel/OK dialog before the name screen can be used.
        network.setActiveNetworkInfo(null)
        val names = accountScreen().open("playername")
        val offline = popupView(names)
        // Joining the two labels lets one assertion check both their texts and their order:
        // negative, then positive.
        assertEquals("Cancel OK", listOf(R.id.button_negative, R.id.button_positive).joinToString(" ") { offline.findViewById<TextView>(it).text })
        offline.findViewById<View>(R.id.button_positive).performClick()
        val save = names.findViewById<View>(R.id.save)
        // After OK on the offline dialog, Save starts enabled for the unchanged current name.
        assertTrue(save.isEnabled)

        names.findViewById<EditText>(R.id.name).setText("Annie")
        // Editing the name disables Save at once. It turns on again only after the check for
        // "Annie" comes back, which the await waits for.
        assertFalse(save.isEnabled)
        await { save.isEnabled }
        save.performClick()

        await { names.isFinishing }
        // The new name must reach both the server record and the locally stored username.
        assertEquals("Annie", server.findPlayer(ann).getString("userName"))
        assertEquals("Annie", Utils.getUsername())
    }

    @Test
    fun aNameTooShortIsNotCheckedAndANameTakenMeanwhileIsRefused() {
        val names = accountScreen().open("playername")
        val name = names.findViewById<EditText>(R.id.name)
        val save = names.findViewById<View>(R.id.save)
        name.setText("A")
        // "A" is free, so a check would enable Save within moments: none is sent.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(save.isEnabled)

        name.setText("Bob")
        await { save.isEnabled }
        // Bob is created only after Save was enabled for "Bob". So the name was free when it was
        // checked and taken when it was saved.
        account("Bob")
        save.performClick()

        // popupView waits for the refusal dialog. The screen stays open, and neither the server
        // nor the preferences change.
        popupView(names)
        assertFalse(names.isFinishing)
        assertEquals("Ann", server.findPlayer(ann).getString("userName"))
        assertEquals("Ann", Utils.getUsername())
    }

    @Test
    fun aPickedPictureIsCroppedToA300PixelSquareAndSavedAsTheAvatar() {
        val account = accountScreen()
        tapRow(account.findViewById(R.id.list), "avatar")
        // The avatar dialog's positive button starts a picker for a result rather than a plain
        // activity.
        popupView(account).findViewById<View>(R.id.positive_button).performClick()

        val pick = shadowOf(account).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picture = File.createTempFile("picture", ".png").apply { deleteOnExit() }
        // The picture is 600 by 400, not square, so a 300 by 300 result shows the picture was both
        // cropped and scaled.
        picture.outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns the file as the picker's result. The account screen then starts the crop screen
        // for a result, which is read next.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val cropIntent = shadowOf(account).nextStartedActivityForResult.intent
        val crop = open(cropIntent)
        // The picture is loaded into the crop view after setup returns, so tapping Save earlier
        // could act before it is there.
        await { crop.findViewById<ImageView>(R.id.CropImageView).drawable != null }
        crop.findViewById<View>(R.id.save).performClick()
        await { crop.isFinishing }
        // Robolectric does not pass results between these activities by itself, so the crop
        // screen's code and intent are handed to the account screen here. The avatar URL is
        // awaited only after this.
        shadowOf(account).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        await { avatarUrl().isNotEmpty() }
        // Downloads the image from the URL the server now stores and decodes it to read its width
        // and height.
        val avatar = URL(avatarUrl()).readBytes()
        assertEquals(listOf(300, 300), BitmapFactory.decodeByteArray(avatar, 0, avatar.size).let { listOf(it.width, it.height) })
    }

    @Test
    fun removingTheAvatarDeletesItOnTheServer() {
        // Three bytes are enough because only the presence of a URL is checked, not the image.
        val png = File.createTempFile("avatar", ".png").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 2, 3)) }
        // The avatar is uploaded directly rather than through the screens, so the test starts with
        // one already set.
        SaveAvatar(png, SimpleHttpListener()).run()
        assertTrue(avatarUrl().isNotEmpty())

        val account = accountScreen()
        tapRow(account.findViewById(R.id.list), "avatar")
        // In this dialog, the view with the id separator is the control that is tapped to remove
        // the avatar.
        popupView(account).findViewById<View>(R.id.separator).performClick()

        await { avatarUrl().isEmpty() }
    }

    /** Types the email on the first step and taps its button; returns the second step it opens. */
    private fun step2(step1: QuabetraActivity, email: String): QuabetraActivity {
        step1.findViewById<EditText>(R.id.email_edit).setText(email)
        step1.findViewById<View>(R.id.button).performClick()
        var next: Intent? = null
        // Each poll takes one recorded intent off the queue, so intents for other screens are
        // dropped until one names SafeguardStep2.
        await { next = shadowOf(step1).nextStartedActivity; next?.getStringExtra("classname") == SafeguardStep2::class.java.name }
        return open(next!!)
    }

    /**
     * Draining the looper after the tap makes the screen's reply, such as the notification text,
     * visible to the caller's assertions.
     */
    private fun enterCode(step2: QuabetraActivity, code: String) {
        step2.findViewById<EditText>(R.id.code_edit).setText(code)
        step2.findViewById<View>(R.id.button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Both steps with the mailed code; returns the second step. */
    private fun safeguard(step1: QuabetraActivity, email: String) =
        step2(step1, email).also { enterCode(it, server.verificationCode(email)) }

    /** The verified message's OK opens the game list again. */
    private fun closeVerified(step2: QuabetraActivity) {
        // button1 is the verified message's OK; the intent it starts must target MainActivity with
        // the from-safeguard2 extra set.
        popupView(step2).findViewById<View>(R.id.button1).performClick()
        val main = shadowOf(step2).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("from-safeguard2", false))
    }

    @Test
    fun anEmailIsVerifiedWithTheMailedCodeAndLinkedToTheAccount() {
        // verificationCode reads the code the server holds for that address, so the second step
        // gets the right code.
        val step2 = safeguard(accountScreen().open("safeguard"), "ann@mail.example")

        closeVerified(step2)
        assertEquals("ann@mail.example", Preferences.getEmail())
        assertTrue(Preferences.isEmailVerified())
        // CheckEmail is run synchronously. sameAccount being true shows that the server links the
        // address to this account, not just the local preferences.
        assertTrue(CheckEmail("ann@mail.example", null).apply { run() }.sameAccount)
    }

    @Test
    fun anInvalidEmailOrAShortCodeIsNotSentAndAWrongCodeIsRefused() {
        val step1 = accountScreen().open("safeguard")
        // An address with nothing after the @ is stopped on the device: the invalid-email text is
        // shown, and the server holds no code for it.
        step1.findViewById<EditText>(R.id.email_edit).setText("ann@")
        step1.findViewById<View>(R.id.button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(step1.getString(R.string.invalid_email), step1.findViewById<TextView>(R.id.lblNotification).text.toString())
        assertNull(server.verificationCode("ann@"))

        val step2 = step2(step1, "ann@mail.example")
        // Three characters are too short to send, so only the invalid-code notice appears and no
        // dialog is raised.
        enterCode(step2, "123")
        assertEquals(step2.getString(R.string.invalid_code), step2.findViewById<TextView>(R.id.lblNotification).text.toString())
        assertNull(step2.popup())

        // Six characters are sent, but the server refuses them. A dialog appears and the email
        // stays unverified.
        enterCode(step2, "abcdef")
        popupView(step2)
        assertFalse(Preferences.isEmailVerified())
    }

    @Test
    fun aVerifiedEmailIsNotSentAgainAndANewOneReplacesItOnlyWhenConfirmed() {
        // The email is linked on the server and marked verified locally, as for an account that
        // has already finished the safeguard.
        server.linkEmail(ann, "ann@mail.example")
        Preferences.setEmail("ann@mail.example")
        Preferences.setEmailVerified(true)
        val step1 = accountScreen().open("safeguard")
        val notification = step1.findViewById<TextView>(R.id.lblNotification)
        // Sending the same address again only shows the already-verified notice.
        step1.findViewById<View>(R.id.button).performClick()
        await { notification.text.toString() == step1.getString(R.string.email_already_verified) }

        step1.findViewById<EditText>(R.id.email_edit).setText("annie@mail.example")
        step1.findViewById<View>(R.id.button).performClick()
        // A different address asks for confirmation first; button1 confirms. After that a code
        // exists for the new address and none for the old one.
        popupView(step1).findViewById<View>(R.id.button1).performClick()
        await { server.verificationCode("annie@mail.example") != null }
        assertNull(server.verificationCode("ann@mail.example"))
    }

    @Test
    fun aNewInstallConnectsToTheAccountThatUsesTheEmail() {
        // Ann's account has the email before this device drops her credentials, so the email is
        // what leads back to her.
        server.linkEmail(ann, "ann@mail.example")
        // A new install that was left on the connect screen: no account, the connect flag set.
        Utils.setUserId(null)
        Utils.setUserName(null)
        Utils.setPassword(null)
        forgetCredentials()
        // With no id, name or password stored and this flag set, MainActivity comes up on its
        // connect screen.
        Utils.setBooleanPref("connect-safeguard", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The connect screen makes a new account first.
        await { Utils.getUserId().isNotEmpty() && main.findViewById<View>(R.id.next) != null }
        // next starts the first safeguard step for a result, with the connect-safeguard extra set
        // to true.
        main.findViewById<View>(R.id.next).performClick()

        val step1 = shadowOf(main).nextStartedActivityForResult.intent
        assertTrue(step1.getBooleanExtra("connect-safeguard", false))
        closeVerified(safeguard(open(step1), "ann@mail.example"))
        // The device now holds Ann's id and name in place of the account it just made. Reading the
        // flag with a default of true and getting false shows that false was stored.
        assertEquals(ann, Utils.getUserId())
        assertEquals("Ann", Utils.getUsername())
        assertFalse(Utils.getBooleanPref("connect-safeguard", true))
        // The device's own password now opens Ann's account. (Android asks the app's
        // authenticator again after a 401; the JDK would keep sending the first account's.)
        forgetCredentials()
        assertTrue(CheckEmail("ann@mail.example", null).apply { run() }.sameAccount)
    }
}
