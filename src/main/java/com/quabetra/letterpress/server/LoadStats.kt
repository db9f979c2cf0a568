/*
 * Fetches one user's stats from the "lpload_stats" endpoint and flattens the "stats" JSON object
 * into a StatsObject that callers read through getStats once the request has succeeded. getUrl
 * builds the query, the base class sends it, and onSuccess fills the single stats field. Until
 * onSuccess runs, getStats returns null.
 */
package com.quabetra.letterpress.server

import android.text.TextUtils
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.StatsObject
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class LoadStats(private val userId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    private var stats: StatsObject? = null

    init {
        useAuthenticator = true
    }

    fun getStats() = stats

    override fun getUrl(): String {
        // format=array is added to every request. The groupid parameter is added only when
        // Utils.getGroupId() is neither null nor empty, since TextUtils.isEmpty treats both as
        // empty.
        var url = "${buildUrl("lpload_stats")}&userid=$userId&format=array"
        if (!TextUtils.isEmpty(Utils.getGroupId())) {
            url += "&groupid=${Utils.getGroupId()}"
        }
        return url
    }

    override fun getLogTag() = "LoadStats"

    override fun onSuccess(json: JSONObject) {
        val statsJson = json.getJSONObject("stats")
        val result = StatsObject()
        // stats is assigned before any key is read, so if a required key is missing the org.json
        // getter throws and stats keeps a partly filled object.
        stats = result
        // Three strings and fifteen ints are copied under the same key names they have in the
        // JSON.
        result.apply {
            setString("userId", statsJson.getString("userId"))
            setString("userName", statsJson.getString("userName"))
            setString("words", statsJson.getString("words"))
            setInt("gamesPlayed", statsJson.getInt("gamesPlayed"))
            setInt("gamesPlayedRank", statsJson.getInt("gamesPlayedRank"))
            setInt("gamesWon", statsJson.getInt("gamesWon"))
            setInt("gamesWonRank", statsJson.getInt("gamesWonRank"))
            setInt("runningScore", statsJson.getInt("runningScore"))
            setInt("runningScoreRank", statsJson.getInt("runningScoreRank"))
            setInt("uniqueWordsPlayed", statsJson.getInt("uniqueWordsPlayed"))
            setInt("uniqueWordsPlayedRank", statsJson.getInt("uniqueWordsPlayedRank"))
            setInt("uniqueOpponentsBeaten", statsJson.getInt("uniqueOpponentsBeaten"))
            setInt("uniqueOpponentsBeatenRank", statsJson.getInt("uniqueOpponentsBeatenRank"))
            setInt("statsGamesPlayed", statsJson.getInt("statsGamesPlayed"))
            setInt("statsGamesWon", statsJson.getInt("statsGamesWon"))
            setInt("statsRunningScore", statsJson.getInt("statsRunningScore"))
            setInt("statsUniqueWordsPlayed", statsJson.getInt("statsUniqueWordsPlayed"))
            setInt("statsUniqueOpponentsBeaten", statsJson.getInt("statsUniqueOpponentsBeaten"))
        }

        // The word list has no fixed length, so it is flattened into indexed keys: "wordcount"
        // holds the number of entries and "word<i>" holds "word:count". For example, two entries
        // cat/5 and dog/3 give wordcount=2, word0="cat:5" and word1="dog:3".
        val array = statsJson.getJSONArray("topPlayedWords")
        stats!!.setInt("wordcount", array.length())
        for (i in 0 until array.length()) {
            val wordObject = array.getJSONObject(i)
            val word = wordObject.getString("word")
            val wordCount = wordObject.getInt("wordCount")
            stats!!.setString("word$i", "$word:$wordCount")
        }
    }
}
