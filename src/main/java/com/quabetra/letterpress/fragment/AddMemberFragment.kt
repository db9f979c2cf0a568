/*
 * Lets the player search for a username and invite that user to the player's own group. Typing at
 * least two characters starts a FindUsername request. A found user is stored as the selection and
 * enables the Add button. Tapping Add hides the keyboard, disables the button and sends an
 * InviteGroupMember request for the selection. On success the field is cleared and a confirmation
 * is shown. The two fields carry the state between the text watcher, the button and the two
 * request listeners.
 */
package com.quabetra.letterpress.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.FindUsername
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.ServerBase

class AddMemberFragment : AbsBaseFragment() {
    /**
     * The last user a lookup returned. It is set only from a successful FindUsername reply and
     * cleared after a successful invite, and it is what the Add button sends.
     */
    private var selected: FavoriteObject? = null
    /**
     * True while a FindUsername request is running. The text watcher starts no new lookup while it
     * is set, and the reply handler catches up with any text typed in the meantime.
     */
    private var searching = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_add_member, container, false)
        applyTheme()
        val title = rootView.findViewById<TextView>(R.id.title)
        title.typeface = FontHelper.light
        title.setTextColor(ThemeHelper.accentColor)
        title.text = getString(R.string.add_member_sub1)

        val messageTop = rootView.findViewById<TextView>(R.id.message_top)
        messageTop.typeface = FontHelper.light
        messageTop.setTextColor(ThemeHelper.accentColor)
        messageTop.text = getString(R.string.add_member_instructions)

        val expirationContainer = rootView.findViewById<TextView>(R.id.expiration_container)
        expirationContainer?.visibility = View.GONE

        val close = rootView.findViewById<ImageView>(R.id.close)
        close.setColorFilter(ThemeHelper.accentColor)
        // Stops the current sound and finishes the activity with a left-to-right exit animation,
        // then plays the reverse switch sound.
        close.setOnClickListener(View.OnClickListener {
            QuabetraApp.soundHelper.stop()
            requireActivity().finish()
            requireActivity().overridePendingTransition(R.anim.fragment_enter_left_to_center, R.anim.fragment_exit_center_to_right)
            QuabetraApp.soundHelper.play(R.raw.switch_views_reverse)
        })

        val editText =
            rootView.findViewById<EditText>(R.id.edit_text)

        val send =
            rootView.findViewById<TextView>(R.id.send)
        if (send != null) {
            send.typeface = FontHelper.bold
            send.setTextColor(ThemeHelper.getButtonColorStateList())
            send.text = getString(R.string.add)

            send.setOnClickListener(View.OnClickListener {
                // requireActivity throws if the fragment is detached, so a failure to hide the
                // keyboard is only logged and does not stop the invite.
                try {
                    val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(editText?.windowToken, 0)
                } catch (e: Exception) {
                    Debugging.e(e)
                }

                // Disabled before the request so that repeated taps cannot send repeated invites.
                // Only a later successful lookup enables it again.
                send.isEnabled = false
                // If no lookup has found anyone yet, the tap only hides the keyboard and disables
                // the button.
                selected?.run { sendInvite(this) }
            })
        }

        if (editText != null) {
            editText.typeface = FontHelper.light
            editText.setTextColor(ThemeHelper.accentColor)
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable) {
                    // Any edit disables Add until a lookup for the new text succeeds, so a
                    // selection from older text cannot be sent.
                    if (send != null) send.isEnabled = false
                    // For example, typing "ab" starts a lookup. Typing "abc" while it runs starts
                    // nothing, and the reply for "ab" sees "abc" in the field and searches again.
                    if (s.length >= 2 && !searching) {
                        val username = s.toString()
                        // don't look up the player's own name
                        if (username.compareTo(Utils.getUsername(), ignoreCase = true) != 0) findUsername(username)
                    }
                }
            })
            editText.requestFocus(View.FOCUS_DOWN)
        }

        // Posted 100 ms later instead of being called here, because while onCreateView runs the
        // edit text is not yet attached to the window. A detached fragment by then only causes a
        // logged error.
        QuabetraApp.postDelayedToUiHandler({
            try {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            } catch (e: Exception) {
                Debugging.e(e)
            }
        }, 100)

        return rootView
    }


    override fun getLogTag(): String {
        return "AddViaSearch"
    }


    /**
     * Invites the chosen user to the group id stored as the player's own. The spinner spans the
     * request, from start to finish.
     */
    private fun sendInvite(favorite: FavoriteObject) {
        val userId: String = favorite.userId
        val groupId: String = Utils.getMyGroupid()

        RunnableHelper.runInScope(InviteGroupMember(userId, groupId, false, object : SimpleHttpListener() {
            override fun onRequestStarted(request: ServerBase) {
                showSpinner()
            }

            override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                // The reply can arrive after the fragment is detached. Returning here avoids
                // resources and requireActivity throwing.
                if (activity == null || !isAdded) return
                try {
                    hideSpinner()
                    if (request.isSuccessful) {
                        QuabetraApp.logEvent("groupInviteSearch", null)

                        val editText =
                            rootView.findViewById<EditText>(R.id.edit_text)
                        // The text must contain "{name}". With "{name} joins {group}" and group
                        // "Team", the text becomes "{name} joins Team" and start is 0. The span
                        // then holds "ann joins Team", with the bold span covering indexes 0 to 3.
                        val addViaSearchInfoText: String = resources.getString(R.string.add_via_search_info_text)
                        val groupName = Utils.getMyGroupname()
                        val message = addViaSearchInfoText.replace("{group}", groupName)
                        val start = message.indexOf("{name}")
                        val msgSpan = SpannableStringBuilder()
                        msgSpan.append(message.substring(0, start))
                        msgSpan.append(favorite.userName)
                        msgSpan.setSpan(StyleSpan(Typeface.BOLD), start, start + favorite.userName.length, 0)
                        msgSpan.append(message.substring(start + "{name}".length))
                        showInfoText(msgSpan)

                        // Clearing the field runs afterTextChanged with an empty text, which
                        // disables Add and starts no lookup.
                        editText.setText("")
                        val inputMethodManager =
                            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.showSoftInput(editText, 0)
                        selected = null


                    } else if (request.getResponseCode() == 114) {
                        showMessage(getString(R.string.something_went_wrong), getString(R.string.account_not_found), getString(R.string.close), null)
                    } else showMessageDialog(
                        getString(R.string.something_went_wrong),
                        request.getErrorMessage(),
                        getString(R.string.try_again),
                        getString(R.string.close)
                    ) { buttonId ->
                        // retry the invite
                        if (buttonId == 2131230863) {
                            sendInvite(favorite)
                        }
                    }
                } catch (e: Exception) {
                    Debugging.e(e)
                }
            }
        }))
    }

    /**
     * Looks up one username and, if found, makes that user the selection for the Add button.
     */
    private fun findUsername(username: String) {
        searching = true
        Debugging.log(getLogTag(), "startFindUsername(), username=$username")

        RunnableHelper.runInScope(FindUsername(username, object : SimpleHttpListener() {
            override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                if (activity == null || !isAdded) return

                val editText =
                    rootView.findViewById<EditText>(R.id.edit_text)
                // Cleared before the catch-up call, which sets it again for its own request.
                searching = false
                if (username != editText.text.toString()) findUsername(editText.text.toString())

                // On failure, or when the reply has no user, the selection is left as it was and
                // Add stays disabled.
                if (!request.isFailed) {
                    val favorite = (request as FindUsername).favorite
                    if (favorite != null) {
                        selected = favorite

                        val button =
                            rootView.findViewById<TextView>(R.id.send)
                        if (button != null) {
                            // Add is enabled only when the found name differs from the player's
                            // own username, compared exactly.
                            if (selected != null) button.isEnabled = Utils.getUsername() != favorite.userName
                            else button.isEnabled = false
                        }
                    }
                }
            }
        }))
    }
}
