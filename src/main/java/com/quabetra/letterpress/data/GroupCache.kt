/*
 * Keeps the groups the app knows, keyed by group id in insertion order, and answers lookups from
 * them. put replaces any entry with the same id, and reads never return null: they fall back to a
 * blank Group whose id is empty.
 */
package com.quabetra.letterpress.data

import com.quabetra.letterpress.Utils

object GroupCache {

    private val groups: LinkedHashMap<String, Group> = linkedMapOf()

    // Callers reach the object as GroupCache.instance or GroupCache.getInstance().
    @JvmField
    val instance = this

    fun getInstance() = this

    /**
     * The groups listed under the player's own group: the same as activeGroupsOrderedByName.
     */
    fun getGroups() = activeGroupsOrderedByName

    fun put(group: Group): Group? {
        return groups.put(group.groupId, group)
    }

    fun clear() {
        groups.clear()
    }

    val activeGroupsOrderedByName: List<Group>
        get() = groups.values
                    .filter { it.groupName != Utils.getMyGroupname()}
                    .filter { it.me.isActive }
                    .sortedBy {it.groupName}


    fun getGroup(groupId: String): Group {
        return groups[groupId] ?: Group()
    }

    /**
     * Scans in insertion order and returns the first group in which the player's own state is
     * INVITED, or a blank Group if there is none.
     */
    val invitedGroup: Group
        get() {
            for (groupId in groups.keys) {
                val group = getGroup(groupId)
                if (group.me.memberState == MemberState.INVITED)
                    return group
            }
            return Group()
        }
}
