package com.quabetra.letterpress

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.data.GameCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push tokens and push messages, as Firebase hands them to the app's messaging service. */
class GcmMessageHandlerTest : ServerTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val handler = Robolectric.buildService(GcmMessageHandler::class.java).create().get()

    @After
    fun leaveForeground() {
        Utils.setCurrentActivity(null)
    }

    private fun broadcasts(action: String) =
        shadowOf(app).broadcastIntents.filter { it.action == "com.quabetra.letterpress.$action" }

    @Test
    fun eachLaunchRegistersThePushTokenAndARenewedTokenReplacesIt() {
        ann = signIn("Ann")
        // As after the last launch: this token was registered a moment ago (with another server).
        val token = com.google.firebase.messaging.FirebaseMessaging.getInstance().token.result
        Utils.putString("gcm-token", token)
        Utils.putLong("last-register-token", System.currentTimeMillis())

        Robolectric.buildActivity(MainActivity::class.java).setup()
        val service = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(RegistrationIntentService::class.java, service).create().handleIntent()
        await { server.pushToken(ann) == token }

        handler.onNewToken("renewed-token")
        await { server.pushToken(ann) == "renewed-token" }
    }

    @Test
    fun aTurnInTheBackgroundIsNotifiedWithItsSoundAndTheTapOpensThatGame() {
        signInAnnBesideBob()
        val matchId = createMatch(bob)
        GameCache.getInstance().clearGames()
        Utils.setCurrentActivity(null)

        handler.onMessageReceived(RemoteMessage(mapOf("userId" to ann, "notificationType" to "101", "matchId" to matchId,
            "sound" to "BIP1", "title" to "Letterpress", "body" to "Your turn against Bob")))

        val manager = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Your turn against Bob", notification.extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals(Uri.parse("android.resource://${app.packageName}/${R.raw.bip1}"), manager.getNotificationChannel("turnchange").sound)
        // The match is fetched again for the list, and the sound is not played a second time.
        await { broadcasts("match_updated").isNotEmpty() }
        assertEquals(0, broadcasts("match_updated").single().getIntExtra("soundid", -1))
        assertEquals(matchId, GameCache.getInstance().findGame(matchId).matchId)

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        await { shadowOf(main).peekNextStartedActivity()?.component?.className == GameActivity::class.java.name }
        assertEquals(matchId, shadowOf(main).nextStartedActivity.getStringExtra("gameId"))
    }

    @Test
    fun inTheForegroundMessagesBecomeTheBroadcastsTheOpenScreensActOn() {
        signInAnnBesideBob()
        val matchId = createMatch(bob)
        Utils.setCurrentActivity(Robolectric.buildActivity(Activity::class.java).get())

        handler.onMessageReceived(RemoteMessage(mapOf("notificationType" to "116", "groupId" to "7", "groupName" to "Club", "adminUserName" to "Bob")))
        assertEquals("Club", broadcasts("group_invite").single().getStringExtra("groupName"))

        handler.onMessageReceived(RemoteMessage(mapOf("notificationType" to "104", "changedUserId" to bob, "avatarURL" to "http://127.0.0.1/b.png")))
        assertEquals("http://127.0.0.1/b.png", GameCache.getInstance().findGame(matchId).participants[1].avatarUrl)
        assertEquals(bob, broadcasts("avatar_changed").single().getStringExtra("changedUserId"))

        handler.onMessageReceived(RemoteMessage(mapOf("matchId" to matchId, "matchRemoved" to "1")))
        assertNull(GameCache.getInstance().findGame(matchId))
        assertEquals(matchId, broadcasts("other_notification").single().getStringExtra("matchid"))

        handler.onMessageReceived(RemoteMessage(mapOf("notificationType" to "110", "matchId" to matchId)))
        assertEquals(matchId, broadcasts("new_chat_message").single().getStringExtra("matchid"))
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun onlyPushesForTheSignedInUserIdAreHandled() {
        Utils.setUserId("1001")

        handler.onMessageReceived(RemoteMessage(mapOf("userId" to "1002", "notificationType" to "118", "groupId" to "7")))
        assertEquals(0, broadcasts("memberships_changed").size)

        handler.onMessageReceived(RemoteMessage(mapOf("userId" to "1001", "notificationType" to "118", "groupId" to "7")))
        assertEquals(1, broadcasts("memberships_changed").size)
    }
}
