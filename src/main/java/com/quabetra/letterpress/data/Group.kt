package com.quabetra.letterpress.data

import com.quabetra.letterpress.Utils

import org.json.JSONArray
import org.json.JSONObject

class Group {
    constructor()

    constructor(id: String, name: String) {
        groupId = id
        groupName = name
    }

    /**
     * groupId, groupName and createDate are required, and getString throws JSONException if one is
     * missing. "you" and "members" are optional: without "you", me stays a blank GroupMember.
     */
    constructor(json: JSONObject) {
        groupId = json.getString("groupId")
        groupName = json.getString("groupName")
        createDate = json.getString("createDate")
        if (json.has("you")) {
            me = GroupMember(json.getJSONObject("you"))
        }

        if (json.has("members")) {
            val jsonGroupMembers: JSONArray = json.getJSONArray("members")
            for (j in 0 until jsonGroupMembers.length()) {
                members.add(GroupMember(jsonGroupMembers.getJSONObject(j)))
            }
        }
    }

    var groupId: String = ""
        private set
    var groupName: String = ""

    private var createDate: String = ""

    val members: MutableList<GroupMember> = mutableListOf()

    var me: GroupMember = GroupMember()
        private set


    /**
     * Replaces any member with the same userId, so a user appears only once and moves to the end
     * of the list.
     */
    fun addMember(member: GroupMember) {
        removeMember(member.userId)
        members.add(member)
    }

    /**
     * Never returns null. An unknown userId gives a blank GroupMember, so callers must check its
     * userId.
     */
    fun findMember(userId: String): GroupMember {
        val member = members.find { it.userId == userId }
        return member ?: GroupMember()
    }

    fun hasGroupId(): Boolean {
        return groupId.isNotEmpty()
    }

    // Callers name the id and the name both as properties and as getters.
    val name: String
        get() = groupName

    @JvmName("name")
    fun getName(): String = groupName

    fun getId(): String = groupId

    /**
     * A group known to the cache; a blank Group has no id.
     */
    fun isValid(): Boolean = hasGroupId()

    /**
     * True while the signed-in user is an active member.
     */
    fun isMember(): Boolean = me.isActive

    /**
     * Active members other than the signed-in user: the players who can be challenged.
     */
    fun getPlayerCount(): Int = members.count { it.isActive && it.userId != Utils.getUserId() }

    /**
     * Counts every member except the signed-in user, e.g. 4 members including the user gives 3.
     */
    fun countOtherMembers(): Int {
        return members.count { it.userId != Utils.getUserId() }
    }

    fun removeMember(userId: String) {
        val member = members.find { it.userId == userId }
        if (member != null) {
            members.remove(member)
        }
    }
}
