package com.quabetra.letterpress

import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GcmMessageHandlerTest {

    private fun membershipBroadcasts() = shadowOf(RuntimeEnvironment.getApplication())
        .broadcastIntents.count { it.action == "com.quabetra.letterpress.memberships_changed" }

    @Test
    fun onlyPushesForTheSignedInUserIdAreHandled() {
        Utils.setUserId("1001")
        Utils.setUserName("Alice")
        val handler = Robolectric.buildService(GcmMessageHandler::class.java).create().get()

        handler.onMessageReceived(RemoteMessage(mapOf("userId" to "1002", "notificationType" to "118", "groupId" to "7")))
        assertEquals(0, membershipBroadcasts())

        handler.onMessageReceived(RemoteMessage(mapOf("userId" to "1001", "notificationType" to "118", "groupId" to "7")))
        assertEquals(1, membershipBroadcasts())
    }
}
