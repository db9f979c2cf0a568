/*
 * Loads the word, proper-noun and bad-word lists one after another on the calling thread, then
 * logs the total milliseconds under the GameList tag.
 */
package com.quabetra.letterpress.controller

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.helper.DictionaryHelper

fun loadDictionaries() {
    val then = System.currentTimeMillis()
    DictionaryHelper.loadWords()
    DictionaryHelper.loadProperNouns()
    DictionaryHelper.loadBadWords()
    Debugging.log(
        "GameList",
        "Loading dictionaries took " + (System.currentTimeMillis() - then) + "ms"
    )
}
