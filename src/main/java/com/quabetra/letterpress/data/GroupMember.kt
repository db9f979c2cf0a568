package com.quabetra.letterpress.data

import org.json.JSONObject

class GroupMember : Player {
    private var creator: Boolean = false
    private var admin: Boolean = false

    /*
    memberState: Integer corresponding to Value: 0(INVITED),
                                                 1(ACTIVE),
                                                 2(INACTIVE)
     */
    var memberState: MemberState = MemberState.INVALID

    constructor(): super()

    /**
     * Every key is required, and a missing one throws JSONException. An unknown memberState number
     * becomes INVALID.
     */
    constructor(json: JSONObject): super() {
        userId = json.getString("userId")
        userName =  json.getString("userName")
        avatarURL = json.getString("avatarURL")

        inviterUserId = json.getString("inviterUserId")
        inviterUserName = json.getString("inviterUserName")

        isFavorite = json.getBoolean("isFavorite")
        useBadWords = json.getBoolean("useBadWords")
        creator = json.getBoolean("isCreator")
        admin = json.getBoolean("isAdmin")

        gamesPlayed = json.getInt("gamesPlayed")
        gamesWon = json.getInt("gamesWon")

        memberDate = json.getString("memberDate")
        memberUpdateDate = json.getString("memberUpdateDate")
        memberState = MemberState.fromIndex(json.getInt("memberState"))
    }

    private var inviterUserId: String = ""

    var inviterUserName: String = ""
        private set
    private var memberDate: String = ""
    private var memberUpdateDate: String = ""

    /**
     * True only for ACTIVE. INVITED, INACTIVE and INVALID all count as not active.
     */
    val isActive: Boolean
        get() = memberState == MemberState.ACTIVE
}
