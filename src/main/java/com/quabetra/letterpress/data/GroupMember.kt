/*
 * Holds one member of a group, read from a server JSON object: identity and inviter, flags, game
 * counts, dates and membership state. isActive is true only for ACTIVE, so a member built without
 * JSON stays INVALID and is never active.
 */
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
     * Every key read with getString, getBoolean or getInt must be present, or the JSON library
     * throws. Only isDirectPlay and blockMatchInvites may be missing, and then they read as false.
     * An unknown memberState number becomes INVALID.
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
        directPlay = json.optBoolean("isDirectPlay")
        blockMatchInvites = json.optBoolean("blockMatchInvites")
    }

    // The local player's other favourite flags on this member, as a FavoriteObject keeps them, so
    // the profile's toggles send them back as they are.
    private var directPlay = false
    /**
     * These initializers are declared after the constructors but still run before any constructor
     * body, so the values read from JSON are not reset to false.
     */
    private var blockMatchInvites = false

    override fun isDirectPlay() = directPlay

    override fun setDirectPlay(isDirectPlay: Boolean) {
        directPlay = isDirectPlay
    }

    override fun isBlockMatchInvites() = blockMatchInvites

    override fun setBlockMatchInvites(isBlockMatchInvites: Boolean) {
        blockMatchInvites = isBlockMatchInvites
    }

    private var inviterUserId: String = ""

    var inviterUserName: String = ""
        private set
    private var memberDate: String = ""
    private var memberUpdateDate: String = ""

    val isActive: Boolean
        get() = memberState == MemberState.ACTIVE
}
