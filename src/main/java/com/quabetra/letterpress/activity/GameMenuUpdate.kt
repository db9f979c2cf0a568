/*
 * Deals a fresh set of 25 letters for the current match and stores them in the local game, then
 * sends them to the server with a GameMenuUpdateListener for the reply.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.game.LetterGenerator
import com.quabetra.letterpress.server.UpdateMatch
import org.json.JSONException
import org.json.JSONObject

fun updateMatchFromMenu(activity: GameActivity) {
    val letterIds = IntArray(25)
    LetterGenerator.generateLetters(letterIds, 25)
    val serverData = ServerData(letterIds)

    val letterString = serverData.letters
    val serverDataString = serverData.toJson()

    try {
        GameActivity.getGame(activity).setLetters(letterString)
        // Parsing the JSON back gives the game its own ServerData object; a parse failure is only
        // logged, and the update is still sent.
        GameActivity.getGame(activity).serverData = ServerData(JSONObject(serverDataString))
    } catch (e: JSONException) {
        Debugging.e(e)
    }

    val matchId = GameActivity.getGame(activity).matchId
    val listener = GameMenuUpdateListener(activity)
    UpdateMatch(matchId, letterString, serverDataString, listener).run()
}
