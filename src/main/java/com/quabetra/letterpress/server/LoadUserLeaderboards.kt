/*
 * Fetches one user's leaderboard standings and copies them from the "leaderBoards" JSON object
 * into a StatsObject that callers read through getStats. The request carries the user id and, when
 * one is set, the current group id. getStats returns null until onSuccess has run.
 */
package com.quabetra.letterpress.server

import android.text.TextUtils
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.StatsObject
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject

class LoadUserLeaderboards(private val userId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    private var stats: StatsObject? = null

    init {
        useAuthenticator = true
    }

    fun getStats() = stats

    override fun getUrl(): String {
        // Unlike the stats request, this one sends no format parameter.
        var url = "${buildUrl("lpload_user_leaderboards")}&userid=$userId"
        // TextUtils.isEmpty treats both null and "" as empty, so groupid is left out in either
        // case.
        if (!TextUtils.isEmpty(Utils.getGroupId())) {
            url += "&groupid=${Utils.getGroupId()}"
        }
        return url
    }

    override fun getLogTag() = "Leaderboards"

    override fun onSuccess(json: JSONObject) {
        // If "leaderBoards" is absent, getJSONObject throws here and stats stays null.
        val leaderBoards: JSONObject = json.getJSONObject("leaderBoards")
        val result = StatsObject()
        // stats is assigned before the copy begins, so if a later key is missing, stats holds only
        // the keys read up to that point.
        stats = result
        // Besides userId and userName, thirty ints are copied. They cover five metrics
        // (GamesPlayed, GamesWon, RunningScore, UniqueWords and UniqueOpponents) over three
        // periods (today, thisWeek and allTime), and each has a value and a matching Rank key. The
        // keys match the JSON names, so a reader looks up a name such as "thisWeekGamesWonRank"
        // directly.
        result.apply {
            setString("userId", leaderBoards.getString("userId"))
            setString("userName", leaderBoards.getString("userName"))
            setInt("todayGamesPlayed", leaderBoards.getInt("todayGamesPlayed"))
            setInt("todayGamesPlayedRank", leaderBoards.getInt("todayGamesPlayedRank"))
            setInt("thisWeekGamesPlayed", leaderBoards.getInt("thisWeekGamesPlayed"))
            setInt("thisWeekGamesPlayedRank", leaderBoards.getInt("thisWeekGamesPlayedRank"))
            setInt("allTimeGamesPlayed", leaderBoards.getInt("allTimeGamesPlayed"))
            setInt("allTimeGamesPlayedRank", leaderBoards.getInt("allTimeGamesPlayedRank"))
            setInt("todayGamesWon", leaderBoards.getInt("todayGamesWon"))
            setInt("todayGamesWonRank", leaderBoards.getInt("todayGamesWonRank"))
            setInt("thisWeekGamesWon", leaderBoards.getInt("thisWeekGamesWon"))
            setInt("thisWeekGamesWonRank", leaderBoards.getInt("thisWeekGamesWonRank"))
            setInt("allTimeGamesWon", leaderBoards.getInt("allTimeGamesWon"))
            setInt("allTimeGamesWonRank", leaderBoards.getInt("allTimeGamesWonRank"))
            setInt("todayRunningScore", leaderBoards.getInt("todayRunningScore"))
            setInt("todayRunningScoreRank", leaderBoards.getInt("todayRunningScoreRank"))
            setInt("thisWeekRunningScore", leaderBoards.getInt("thisWeekRunningScore"))
            setInt("thisWeekRunningScoreRank", leaderBoards.getInt("thisWeekRunningScoreRank"))
            setInt("allTimeRunningScore", leaderBoards.getInt("allTimeRunningScore"))
            setInt("allTimeRunningScoreRank", leaderBoards.getInt("allTimeRunningScoreRank"))
            setInt("todayUniqueWords", leaderBoards.getInt("todayUniqueWords"))
            setInt("todayUniqueWordsRank", leaderBoards.getInt("todayUniqueWordsRank"))
            setInt("thisWeekUniqueWords", leaderBoards.getInt("thisWeekUniqueWords"))
            setInt("thisWeekUniqueWordsRank", leaderBoards.getInt("thisWeekUniqueWordsRank"))
            setInt("allTimeUniqueWords", leaderBoards.getInt("allTimeUniqueWords"))
            setInt("allTimeUniqueWordsRank", leaderBoards.getInt("allTimeUniqueWordsRank"))
            setInt("todayUniqueOpponents", leaderBoards.getInt("todayUniqueOpponents"))
            setInt("todayUniqueOpponentsRank", leaderBoards.getInt("todayUniqueOpponentsRank"))
            setInt("thisWeekUniqueOpponents", leaderBoards.getInt("thisWeekUniqueOpponents"))
            setInt("thisWeekUniqueOpponentsRank", leaderBoards.getInt("thisWeekUniqueOpponentsRank"))
            setInt("allTimeUniqueOpponents", leaderBoards.getInt("allTimeUniqueOpponents"))
            setInt("allTimeUniqueOpponentsRank", leaderBoards.getInt("allTimeUniqueOpponentsRank"))
        }
    }
}
