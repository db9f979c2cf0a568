package com.quabetra.letterpress.server

import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.GameCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Requests through the app's own classes: a new account, and a new match as both players list it. */
class RequestLayerTest : ServerTest() {

    @Test
    fun aCreatedAccountIsStoredAndItsCredentialsAreAccepted() {
        forgetCredentials()
        CreateAccount(null).run()

        assertEquals(server.findPlayer(Utils.getUserId()).getString("userName"), Utils.getUserName())
        val list = ListMatches(0, 10, null)
        list.run()
        assertTrue(list.isSuccessful)
    }

    @Test
    fun aMatchCreatedByOnePlayerIsListedForBoth() {
        signInAnnBesideBob()
        val matchId = createMatch(bob)

        for ((id, name, opponent) in listOf(Triple(ann, "Ann", "Bob"), Triple(bob, "Bob", "Ann"))) {
            signInAs(id, name)
            ListMatches(0, 10, null).run()
            assertEquals(opponent, GameCache.getInstance().findGame(matchId).getOpponentName())
        }
    }
}
