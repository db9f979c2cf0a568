package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.CheckWord
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.ServerBase

internal class SubmitWordListener(
    private val activity: GameActivity,
    private val submittedWord: String?,
    private val index: Int,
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
        val word = ps as CheckWord
        // Definition entries go through the bad-word filter, extras raise the proper-noun popup,
        // and anything else submits the turn directly.
        if (!ps.isFailed && word.isFound) {
            if (word.isBadWord()) {
                var sequence = activity.wordContainer.letters
                validateBadWordsFilterFor(activity, sequence, index)
            } else if (word.isProperNoun()) {
                showProperNounPopupFor(activity, submittedWord!!)
            } else {
                var sequence = activity.wordContainer.letters
                submitTurnFor(activity, sequence)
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
