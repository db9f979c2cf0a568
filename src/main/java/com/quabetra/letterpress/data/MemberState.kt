/*
 * Maps the server's membership numbers to states, each with a display string. fromIndex scans the
 * values and returns INVALID for any number not listed.
 */
package com.quabetra.letterpress.data

import com.quabetra.letterpress.R

enum class MemberState(val index: Int, val titleResId: Int) {
    INVITED(0, R.string.pending_invite),
    ACTIVE(1, R.string.member_status_active),
    INACTIVE(2, R.string.member_status_not_active),
    INVALID(3, 0);

    companion object {
        fun fromIndex(index: Int): MemberState {
            values().forEach {
                if (it.index == index) {
                    return it
                }
            }
            return INVALID
        }
    }
}
