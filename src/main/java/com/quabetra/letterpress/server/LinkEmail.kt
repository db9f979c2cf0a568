/*
 * Links an email to a user id by sending linkId together with the client ids stored under
 * "tempid". On success the returned id, name, avatar and bad-words flag are saved to preferences
 * where relevant and gathered into a Player for the player cache. The stored tempid is then
 * cleared, but only after success.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.Player
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.helper.buildUrl
import org.json.JSONException
import org.json.JSONObject

class LinkEmail(private val linkId: String, listener: HttpRequestListener?) :
    ServerBase(listener) {
    /**
     * Read once at construction, so the URL carries the value present when the request was
     * created.
     */
    private val clientIds: String = Utils.getSimplePref("tempid", null)

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return "link_email_to_userid".buildUrl() + "&linkId=" + linkId + "&clientIds=" + clientIds
    }

    @Throws(JSONException::class)
    override fun onSuccess(json: JSONObject) {
        val player = Player()
        // Each field is optional, and a missing one leaves the Player default, yet the player is
        // still cached.
        if (json.has("newUserId")) {
            val userId = json.getString("newUserId")
            Utils.setUserId(userId)
            player.userId = userId
        }
        if (json.has("userName")) {
            val userName = json.getString("userName")
            Utils.setUserName(userName)
            player.userName = userName
        }
        if (json.has("lpAvatarURL")) {
            val avatarUrl = json.getString("lpAvatarURL")
            player.avatarUrl = avatarUrl
        }
        if (json.has("lpUseBadWords")) {
            val useBadWords = json.getString("lpUseBadWords")
            // The flag arrives as a string, and only "1" turns it on, so "0", "true" or anything
            // else turns it off.
            Preferences.setUseBadWords(useBadWords == "1")
            player.useBadWords = useBadWords == "1"
        }
        PlayerCache.getInstance().addPlayer(player)
        QuabetraApp.logEvent("LinkEmail", null)
        // Cleared only on success, so after a failed request the temporary ids stay stored.
        Utils.setSimplePref("tempid", null)
    }

    override fun getLogTag(): String {
        return "LinkEmail"
    }
}
