/*
 * Checks the letter generator over a few hundred boards of 25 tiles each. One test pins the vowel
 * count through a fetched config; the other checks how Q is placed with the Q setting on and off.
 */
package com.quabetra.letterpress.game

import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.server.AppConfig
import org.junit.Assert.assertTrue
import org.junit.Test

/** Boards from LetterGenerator: the vowel count the fetched app config allows, and the Q rule. */
class LetterGeneratorTest : ServerTest() {

    private fun boards(count: Int): List<String> =
        List(count) { IntArray(25).also { LetterGenerator.generateLetters(it, 25) }.map(Int::toChar).joinToString("") }

    @Test
    fun boardsHoldAsManyVowelsAsTheFetchedConfigAllows() {
        server.config.put("minNumVowels", 8).put("maxNumVowels", 8)
        AppConfig(null).run()

        assertTrue(boards(200).all { board -> board.count { it in "AEIOU" } == 8 })
    }

    @Test
    fun aQComesAloneAndWithAUOrNotAtAllWhenTheQSettingIsOff() {
        val withQ = boards(500).filter { 'Q' in it }
        // withQ must be non-empty, or the Q checks would pass over no boards at all.
        assertTrue(withQ.isNotEmpty() && withQ.all { board -> board.count { it == 'Q' } == 1 && 'U' in board })

        Preferences.toggleQUsage()
        assertTrue(boards(300).none { 'Q' in it })
    }
}
