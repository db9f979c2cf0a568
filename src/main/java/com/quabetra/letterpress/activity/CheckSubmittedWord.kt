/*
 * Runs a dictionary check on a submitted word, with SubmitWordListener handling the outcome.
 */
package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.CheckWord

fun checkSubmittedWord(
    activity: GameActivity,
    word: String?,
    opponentIndex: Int,
) {
    val listener = SubmitWordListener(activity, word, opponentIndex)
    // The word must not be null; the !! throws before any request starts.
    CheckWord(word!!, false, listener).run()
}
