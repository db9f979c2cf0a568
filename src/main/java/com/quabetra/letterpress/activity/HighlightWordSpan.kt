/*
 * Makes a played word clickable and draws it in the theme's highlight colour; a tap plays a click,
 * logs a wordLookup event and opens the lookup for that word.
 */
package com.quabetra.letterpress.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.data.PlayedWord
import com.quabetra.letterpress.helper.ThemeHelper

internal class HighlightWordSpan(
    private val activity: GameActivity,
    private val word: PlayedWord,
) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        // Not calling super skips ClickableSpan's default link colour and underline, so only this
        // colour is applied.
        ds.color = ThemeHelper.highlightColor
    }

    override fun onClick(textView: View) {
        QuabetraApp.soundHelper.playClick()
        QuabetraApp.logEvent("wordLookup", null)

        handleWordLookupFor(activity, word.word)
    }
}
