package com.quabetra.letterpress.activity

import com.quabetra.letterpress.server.CheckWord

fun checkSubmittedWord(
    activity: GameActivity,
    word: String?,
    index: Int,
) {
    val listener = SubmitWordListener(activity, word, index)
    // Throws NullPointerException when word is null, and then no request is sent.
    CheckWord(word!!, false, listener).run()
}
