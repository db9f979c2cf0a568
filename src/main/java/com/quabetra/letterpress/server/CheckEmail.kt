/*
 * Asks the server whether an email address already belongs to an account. It fills three read-only
 * results from the reply: whether the address has an account, whether that account is the current
 * one, and its user name.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject
import java.net.URLEncoder

class CheckEmail(private val email: String, listener: HttpRequestListener?) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        // The address is URL-encoded so characters such as "@" and "+" survive the query string.
        return "${apiUrl("check_email")}&email=${URLEncoder.encode(email)}"
    }

    override fun getLogTag(): String {
        return "CheckEmail"
    }

    var emailHasAccount: Boolean = false
        private set

    var sameAccount: Boolean = false
        private set

    var userName: String? = null
        private set

    /**
     * Each field is set only when its key is present, so a missing key leaves false or null. A
     * present key of the wrong type makes getBoolean or getString throw.
     */
    override fun onSuccess(json: JSONObject) {
        if (json.has("emailHasAccount")) {
            emailHasAccount = json.getBoolean("emailHasAccount")
        }
        if (json.has("isSameAccount")) {
            sameAccount = json.getBoolean("isSameAccount")
        }
        if (json.has("userName")) {
            userName = json.getString("userName")
        }
    }

}
