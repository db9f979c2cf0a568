/*
 * Reports that a match's end has been seen and, on success, marks the own participant as done in
 * the cached game. send and report do the same thing: they start the request with no listener.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class SawGameEnd(private val matchId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    companion object {
        fun send(matchId: String) {
            RunnableHelper.runInScope(SawGameEnd(matchId, null))
        }

        fun report(matchId: String) = send(matchId)
    }

    init {
        useAuthenticator = true
    }

    override fun getUrl() = "${buildUrl("lp_sawgameend")}&matchid=$matchId"

    override fun getLogTag() = "SawGameEnd"

    /**
     * findGame returns a nullable value, for example when the match is not cached, and then
     * nothing is marked.
     */
    override fun onSuccess(json: JSONObject) {
        val game = GameCache.getInstance().findGame(matchId)
        game?.markMyParticipantDone()
    }
}
