/*
 * Looks a word up on the server, optionally asking for its definition. It copies the reply into
 * read-only fields: found flag, source, root, link, definition entries, and a not-found
 * explanation with other lookups. isBadWord and isProperNoun answer from the parsed definitions.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.data.DefinitionInfo
import com.quabetra.letterpress.data.OtherLookups
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class CheckWord(val word: String, private val definitionRequest: Boolean, listener: HttpRequestListener) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // The Boolean is written as the literal text "true" or "false".
        return "${apiUrl("lp_check_word")}&word=$word&definition_request=$definitionRequest"
    }

    override fun getLogTag(): String {
        return "CheckWord"
    }

    var isFound: Boolean = false
        private set

    var poweredBy: String? = null
        private set

    var root: String? = null
        private set

    var moreInfoUrl: String? = null
        private set

    var definitionInfo: DefinitionInfo? = null
        private set

    var explanation: String? = null
        private set

    var otherLookups: OtherLookups? = null
        private set

    override fun onSuccess(json: JSONObject) {
        // "found" is required, and getBoolean throws when it is absent. Every other key is
        // optional.
        isFound = json.getBoolean("found")
        if (json.has("poweredBy")) {
            poweredBy = json.getString("poweredBy")
        }
        if (json.has("root")) {
            root = json.getString("root")
        }
        if (json.has("moreInfoURL")) {
            moreInfoUrl = json.getString("moreInfoURL")
        }
        // DefinitionInfo is built only when an "info" array exists, so isBadWord and isProperNoun
        // report false when there is none.
        if (json.has("info")) {
            val infoArray = json.getJSONArray("info")
            definitionInfo = DefinitionInfo(infoArray)
        }
        // Inside the not-found section, both "explanation" and "otherLookups" are required. A
        // missing one throws after explanation may already be set.
        if (json.has("notFoundSection")) {
            val notFoundSection = json.getJSONObject("notFoundSection")
            explanation = notFoundSection.getString("explanation")
            otherLookups = OtherLookups(notFoundSection.getJSONArray("otherLookups"))
        }
    }

    /**
     * Returns false when no definitions were parsed. Otherwise it asks DefinitionInfo.isAllBad.
     */
    fun isBadWord(): Boolean {
        return if (definitionInfo == null) {
            false
        } else definitionInfo!!.isAllBad()
    }

    /**
     * Follows the same rule as isBadWord: false without definitions, otherwise
     * DefinitionInfo.isAllProper.
     */
    fun isProperNoun(): Boolean {
        return if (definitionInfo == null) {
            false
        } else definitionInfo!!.isAllProper()
    }
}
