package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.CheckWord
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.ServerBase

internal class SubmitWordListener(
    private val activity: GameActivity,
    private val submittedWord: String?,
    private val opponentIndex: Int,
) : HttpRequestListener {
    /**
     * The dictionary result is handled here; a word is accepted only when the request did not fail
     * and the word was found.
     */
    override fun onRequestFinished(
        ps: ServerBase,
        completionCode: Int,
    ) {
        // Sanity check
        if (activity.isFinishing) return
        activity.pauseRotation()
        // This listener is only attached to CheckWord requests, so the cast holds.
        val checkWord = ps as CheckWord
        // A bad word goes through the bad-word filter, a proper noun raises the proper-noun popup,
        // and anything else submits the turn directly.
        if (!ps.isFailed && checkWord.isFound) {
            if (checkWord.isBadWord()) {
                validateBadWordsFilterFor(activity, activity.wordContainer.letters, opponentIndex)
            } else if (checkWord.isProperNoun()) {
                showProperNounPopupFor(activity, submittedWord!!)
            } else {
                submitTurnFor(activity, activity.wordContainer.letters)
            }
        } else {
            // Show the "Not in Dictionary" popup
            showNotInDictionaryFor(activity, submittedWord!!)
        }
    }

    override fun onRequestStarted(ps: ServerBase) {
        activity.resumeRotation()
    }
}
