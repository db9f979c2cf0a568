/*
 * Ends a match within the current turn. It reuses SubmitTurn's match, word, score and server data,
 * and adds both outcome values. All fields travel as multipart text parts under a parameterless
 * endpoint URL.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.helper.apiUrl

class EndMatchInTurn(matchId: String, word: String, serverData: String, myScore: Int, opponentScore: Int, private val outcome0: Int, private val outcome1: Int, listener: HttpRequestListener) : SubmitTurn(matchId, word, serverData, myScore, opponentScore, listener) {

    init {
        // These assignments run after SubmitTurn's constructor, so they override whatever it set.
        useAuthenticator = true
        isMultipart = true
        // Logs every input, including serverData, each time an instance is built.
        Debugging.log(getLogTag(), "matchid=$matchId, word=$word, myscore=$myScore, opponentscore=$opponentScore, outcome0=$outcome0, outcome1=$outcome1, serverdata=$serverData")
    }

    override fun getUrl(): String {
        return apiUrl("lpendmatch_inturn")
    }

    override fun getLogTag(): String {
        return "EndMatchInTurn"
    }

    /**
     * All values go in the body, because getUrl carries none. Scores and outcomes are converted to
     * decimal text, and the app key is sent first.
     */
    override fun writeBody() {
        writeTextPart("appkey", QuabetraApp.getAppCode())
        writeTextPart("matchid", matchId)
        writeTextPart("word", word)
        writeTextPart("myscore", myScore.toString())
        writeTextPart("opponentscore", opponentScore.toString())
        writeTextPart("outcome0", outcome0.toString())
        writeTextPart("outcome1", outcome1.toString())
        writeTextPart("serverdata", serverData)
    }

}
