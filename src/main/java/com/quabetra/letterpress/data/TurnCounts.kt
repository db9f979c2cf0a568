package com.quabetra.letterpress.data

import org.json.JSONObject

/**
 * Stores a turn count for each groupId
 */
object TurnCounts {
    private val counts: LinkedHashMap<String, Int> = linkedMapOf()

    // Callers reach the object as TurnCounts.instance or TurnCounts.getInstance().
    @JvmField
    val instance = this

    fun getInstance() = this

    fun update(json: JSONObject?) = load(json)

    fun getForGroup(groupId: String) = countFor(groupId)

    fun getTotal() = total()

    /**
     * Always clears first, so a null json leaves no counts and returns null. Each value is read
     * with getInt, which throws if it is not numeric.
     */
    fun load(json: JSONObject?): Unit? {
        counts.clear()
        return json?.names()?.run {
            for (i in 0 until length()) {
                val groupId = get(i) as String
                counts[groupId] = json.getInt(groupId)
            }
        }
    }

    /**
     * Sums every group, e.g. {a:2, b:3} gives 5. An empty map gives 0.
     */
    fun total(): Int {
        var total = 0
        for (v in counts.values) {
            total += v
        }
        return total
    }

    /**
     * @param groupId
     * @return  count or 0 if groupId is not found
     */
    fun countFor(groupId: String): Int? {
        return counts[groupId] ?: 0
    }
}
