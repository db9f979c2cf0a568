/*
 * Loads three lists of StatLeader entries (today, week and all time) for one leaderboard id and
 * exposes them through getters after onSuccess has parsed the "leaders" object. Each list starts
 * empty and only onSuccess fills it.
 */
package com.quabetra.letterpress.server

import android.text.TextUtils
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.StatLeader
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONObject
import java.util.ArrayList

class LoadSummaryLeaderboards(private val leaderboardId: String, listener: HttpRequestListener?) : ServerBase(listener) {
    private val today = ArrayList<StatLeader>()
    private val week = ArrayList<StatLeader>()
    private val allTime = ArrayList<StatLeader>()

    init {
        useAuthenticator = true
    }

    /**
     * The getters return the live lists rather than copies, so callers share the same instances
     * that onSuccess appends to.
     */
    fun getAllTime() = allTime

    fun getToday() = today

    fun getWeek() = week

    override fun getUrl(): String {
        var url = "${buildUrl("lplist_lb_summary")}&lbid=$leaderboardId"
        if (!TextUtils.isEmpty(Utils.getGroupId())) {
            url += "&groupid=${Utils.getGroupId()}"
        }
        return url
    }

    override fun getLogTag() = "SummaryLeaderboards"

    /**
     * Entries are appended in the server's array order and the lists are never cleared, so a
     * second onSuccess call on the same instance would add duplicates. If an array is missing, the
     * call throws before the later lists are filled.
     */
    override fun onSuccess(json: JSONObject) {
        val leaders = json.getJSONObject("leaders")
        var array = leaders.getJSONArray("today")
        var length = array.length()
        for (i in 0 until length) {
            val leaderJson = array.getJSONObject(i)
            today += StatLeader(leaderJson)
        }
        array = leaders.getJSONArray("week")
        length = array.length()
        for (i in 0 until length) {
            val leaderJson = array.getJSONObject(i)
            week += StatLeader(leaderJson)
        }
        array = leaders.getJSONArray("allTime")
        length = array.length()
        for (i in 0 until length) {
            val leaderJson = array.getJSONObject(i)
            allTime += StatLeader(leaderJson)
        }
    }
}
