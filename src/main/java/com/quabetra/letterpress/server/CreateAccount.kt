/*
 * Creates a new account with a locally generated password. On success it stores the returned user
 * id, user name and password, and resets the email-verified and account-linked flags.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class CreateAccount(listener: HttpRequestListener?) : ServerBase(listener) {

    /**
     * Generated once per instance, so the value sent in getUrl is the same one onSuccess saves.
     */
    private var password: String = Utils.createClientId()

    override fun getUrl(): String {
        return "${apiUrl("create_account")}&password=$password&createusername=true"
    }

    override fun getLogTag(): String {
        return "CreateAccount"
    }

    /**
     * Both getString calls run before any setter. A reply missing "userid" or "userName" throws
     * before anything is stored, though the event has already been logged.
     */
    override fun onSuccess(json: JSONObject) {
        QuabetraApp.logEvent("createAccount", null)
        val userId = json.getString("userid")
        val userName = json.getString("userName")
        Utils.setUserId(userId)
        Utils.setPassword(password)
        Utils.setUserName(userName)
        Preferences.setEmailVerified(false)
        Preferences.setAccountLinked(false)
    }
}
