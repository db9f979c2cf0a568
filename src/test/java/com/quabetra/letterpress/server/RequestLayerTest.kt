/*
 * Runs request classes synchronously with run() against the test server. Each test checks what the
 * request leaves in Utils, GameCache or GroupCache, or its own success flags. Where players
 * change, signInAs comes before each request, and the loop below shows that the signed-in account
 * decides whose match list ListMatches fills.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.GroupCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Requests through the app's own classes: a new account, a new match as both players list it, a group invite, a refusal. */
class RequestLayerTest : ServerTest() {

    @Test
    fun aCreatedAccountIsStoredAndItsCredentialsAreAccepted() {
        // Starts with no account, so CreateAccount must make one.
        forgetCredentials()
        CreateAccount(null).run()

        assertEquals(server.findPlayer(Utils.getUserId()).getString("userName"), Utils.getUserName())
        val list = ListMatches(0, 10, null)
        list.run()
        // A successful listing shows that the server accepts the new credentials.
        assertTrue(list.isSuccessful)
    }

    @Test
    fun aMatchCreatedByOnePlayerIsListedForBoth() {
        signInAnnBesideBob()
        val matchId = createMatch(bob)

        // Each player signs in and lists matches in turn. Each must see the other as the opponent
        // of the same match.
        for ((id, name, opponent) in listOf(Triple(ann, "Ann", "Bob"), Triple(bob, "Bob", "Ann"))) {
            signInAs(id, name)
            ListMatches(0, 10, null).run()
            assertEquals(opponent, GameCache.getInstance().findGame(matchId).getOpponentName())
        }
    }

    @Test
    fun anInviteToAnotherGroupThanMyOwnJoinsThatGroupsCachedMembers() {
        signInAnnBesideBob()
        signInAs(bob, "Bob")
        val bats = makeGroup("Bats")
        addMember(bats, ann, "Ann")
        signInAs(ann, "Ann")
        // Ann makes her own group only after joining Bats, so Bats is not her own group.
        makeGroup("Owls")
        val carl = account("Carl")
        // Bats is loaded into GroupCache first, so the invite has cached members to add Carl to.
        LoadGroup(bats, null).run()

        InviteGroupMember(carl, bats, false, null).run()
        assertTrue(GroupCache.getGroup(bats).members.any { it.userId == carl })
    }

    @Test
    fun aReplyOfFailureWithNoMessageFailsTheRequest() {
        val request = ListMatches(0, 10, null)
        // The reply is set by hand and parsed directly, with no network call.
        request.responseBody = """{"success":false}""".toByteArray()
        request.parseResponse()
        assertTrue(request.isFailed)
    }
}
