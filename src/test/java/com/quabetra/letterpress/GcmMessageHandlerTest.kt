/*
 * Drives GcmMessageHandler directly, as Firebase would, against the game server. A launch sends
 * the stored push token to the server through RegistrationIntentService, and onNewToken replaces
 * it. In the background, turn and chat messages become notifications with their own channel
 * sounds, and each tap opens its own game. In the foreground, messages become app broadcasts and
 * post no notification. A message carrying another user id is dropped. Results are read from the
 * server, GameCache, the notification manager and the broadcasts Robolectric records.
 */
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
    /**
     * A single service instance, created through Robolectric, takes every message of a test.
     */
    private val handler = Robolectric.buildService(GcmMessageHandler::class.java).create().get()

    /**
     * Whether an activity is current decides foreground or background handling, and that setting
     * outlives the test.
     */
    @After
    fun leaveForeground() {
        Utils.setCurrentActivity(null)
    }

    /**
     * The app's broadcast actions carry the package name as a prefix; this gives the recorded ones
     * of one action, in the order they were sent.
     */
    private fun broadcasts(action: String) =
        shadowOf(app).broadcastIntents.filter { it.action == "com.quabetra.letterpress.$action" }

    @Test
    fun eachLaunchRegistersThePushTokenAndARenewedTokenReplacesIt() {
        ann = signIn("Ann")
        // As after the last launch: this token was registered a moment ago (with another server).
        val token = com.google.firebase.messaging.FirebaseMessaging.getInstance().token.result
        Utils.putString("gcm-token", token)
        Utils.putLong("last-register-token", System.currentTimeMillis())

        // Although the stored time says the token was just registered, the launch starts a
        // registration service, and running its intent is what brings the token to this server.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val service = shadowOf(app).nextStartedService
        Robolectric.buildIntentService(RegistrationIntentService::class.java, service).create().handleIntent()
        await { server.pushToken(ann) == token }

        // A renewed token reaches the server straight from onNewToken, with no launch in between.
        handler.onNewToken("renewed-token")
        await { server.pushToken(ann) == "renewed-token" }
    }

    @Test
    fun aTurnAndAChatInTheBackgroundAreNotifiedWithTheirSoundsAndEachTapOpensItsOwnGame() {
        signInAnnBesideBob()
        val turn = createMatch(bob)
        val chat = createMatch(bob)
        // With the cache empty and no current activity, the app is in the background and knows no
        // matches, so each message has to bring its match in.
        GameCache.getInstance().clearGames()
        Utils.setCurrentActivity(null)

        // The turn message uses type 101 and the chat message uses 110, each naming its own sound.
        for ((matchId, type, sound) in listOf(Triple(turn, "101", "BIP1"), Triple(chat, "110", "POP1"))) {
            handler.onMessageReceived(RemoteMessage(mapOf("userId" to ann, "notificationType" to type, "matchId" to matchId,
                "sound" to sound, "title" to "Letterpress", "body" to "Bob in $matchId")))
        }

        // The matches are fetched again for the list, and the sounds are not played a second time.
        await { broadcasts("match_updated").size == 2 }
        // Both broadcasts carry a soundid extra (a missing one would read -1), and each is 0.
        assertEquals(listOf(0, 0), broadcasts("match_updated").map { it.getIntExtra("soundid", -1) })
        val manager = app.getSystemService(NotificationManager::class.java)
        // Each notification is found by its body text, and its channel's sound must be the
        // android.resource URI of the matching raw file, such as bip1 for the turn.
        for ((matchId, sound) in listOf(turn to R.raw.bip1, chat to R.raw.pop1)) {
            assertEquals(matchId, GameCache.getInstance().findGame(matchId).matchId)
            val notification = shadowOf(manager).allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "Bob in $matchId" }
            assertEquals(Uri.parse("android.resource://${app.packageName}/$sound"), manager.getNotificationChannel(notification.channelId).sound)

            // The notification's content intent is replayed into a new MainActivity, which must in
            // turn start GameActivity with that match as gameId.
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
            await { shadowOf(main).peekNextStartedActivity()?.component?.className == GameActivity::class.java.name }
            assertEquals(matchId, shadowOf(main).nextStartedActivity.getStringExtra("gameId"))
        }
    }

    @Test
    fun inTheForegroundMessagesBecomeTheBroadcastsTheOpenScreensActOn() {
        signInAnnBesideBob()
        val matchId = createMatch(bob)
        // Any current activity makes the handler treat the app as in the foreground.
        Utils.setCurrentActivity(Robolectric.buildActivity(Activity::class.java).get())

        // Type 116 carries a group invitation, 104 an avatar change, matchRemoved drops the match,
        // and 110 a chat; each yields exactly one broadcast, and no notification is posted.
        handler.onMessageReceived(RemoteMessage(mapOf("notificationType" to "116", "groupId" to "7", "groupName" to "Club", "adminUserName" to "Bob")))
        assertEquals("Club", broadcasts("group_invite").single().getStringExtra("groupName"))

        handler.onMessageReceived(RemoteMessage(mapOf("notificationType" to "104", "changedUserId" to bob, "avatarURL" to "http://127.0.0.1/b.png")))
        // Ann created the match, so Bob's seat, and his new avatar, is at index 1.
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
        // The same type 118 message is sent first for another user id, then for the signed-in one;
        // only the second gives a memberships_changed broadcast.
        Utils.setUserId("1001")

        handler.onMessageReceived(RemoteMessage(mapOf("userId" to "1002", "notificationType" to "118", "groupId" to "7")))
        assertEquals(0, broadcasts("memberships_changed").size)

        handler.onMessageReceived(RemoteMessage(mapOf("userId" to "1001", "notificationType" to "118", "groupId" to "7")))
        assertEquals(1, broadcasts("memberships_changed").size)
    }
}
