/*
 * Asks the server whether the user counts as EU and stores the answer, with a code, in two
 * read-only fields.
 */
package com.quabetra.letterpress.server

import com.quabetra.letterpress.helper.apiUrl
import org.json.JSONObject

class CheckEuUser(listener: HttpRequestListener) : ServerBase(listener) {

    init {
        useAuthenticator = true
    }

    override fun getUrl(): String {
        return apiUrl("check_eu_user")
    }

    override fun getLogTag(): String {
        return "CheckEuUser"
    }

    var isEu: Boolean = false
        private set

    var euCode: Int = 0
        private set

    /**
     * Both keys are required. If "euCode" is missing, isEu has already been set when getInt
     * throws.
     */
    override fun onSuccess(json: JSONObject) {
        isEu = json.getBoolean("is_eu")
        euCode = json.getInt("euCode")
    }

}
