/*
 * Lets the user set or rename their group's name. A text watcher keeps the save button disabled
 * unless the typed name equals the current group name, or the server's CheckGroupName reports it
 * available; only names of two or more characters are checked. Saving hides the keyboard and sends
 * SetGroupName with the stored group id. On success it closes the activity; on failure it shows
 * the request error. On open, the field is prefilled with the current name, the keyboard is shown
 * after 100 ms, and an offline dialog follows if there is no connection.
 */
package com.quabetra.letterpress.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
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
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.CheckGroupName
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.server.SetGroupName

class GroupNameFragment : AbsBaseFragment() {
    override fun getLogTag(): String = "GroupNameFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.activity_newgroupname, container, false)
        applyTheme()
        // Captured by the text watcher and the save handler below.
        val saveButton = rootView.findViewById<TextView>(R.id.save)

        var textView = rootView.findViewById<TextView>(R.id.title)
        textView.typeface = FontHelper.light
        textView.text = getString(R.string.group_setup_title)

        textView = rootView.findViewById(R.id.message)
        textView.typeface = FontHelper.light
        textView.setTextColor(ThemeHelper.accentColor)
        textView.text = getString(R.string.group_setup_message)

        textView = rootView.findViewById(R.id.hint)
        textView.typeface = FontHelper.light
        textView.setTextColor(ThemeHelper.accentColor)
        textView.text = getString(R.string.group_setup_hint)

        rootView.findViewById<ImageView>(R.id.close_button).setOnClickListener { view -> this.onCancelClicked(view) }

        val input = rootView.findViewById<EditText>(R.id.user_name)
        input.typeface = FontHelper.light
        // Attached before the setText call below, so prefilling the field also runs
        // afterTextChanged.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                val newName = editable.toString()
                // Keeping the current name is always allowed, so the prefilled name enables save
                // without a server check.
                if (newName == Utils.getMyGroupName()) {
                    saveButton.isEnabled = true
                } else {
                    // Stays disabled until a CheckGroupName response for a new name arrives.
                    saveButton.isEnabled = false
                    // Names of 0 or 1 characters are never checked, so save stays disabled for
                    // them. Typing "A" disables it; "AB" sends a check.
                    if (editable.length >= 2) {
                        RunnableHelper.runInScope(CheckGroupName(newName, object : HttpRequestListener {
                            override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                                // Ignores responses that arrive after the fragment is detached.
                                if (activity != null && isAdded) {
                                    val req = request as CheckGroupName
                                    saveButton.isEnabled = req.isAvailable
                                }
                            }

                            override fun onRequestStarted(request: ServerBase) {

                            }
                        }))
                    }
                }
            }
        })
        // Triggers the watcher with the current name, which hits the equal-name branch.
        input.setText(Utils.getMyGroupName())
        input.requestFocus(View.FOCUS_DOWN)

        input.setTextColor(ThemeHelper.accentColor)
        if (!TextUtils.isEmpty(Utils.getMyGroupName())) {
            saveButton.isEnabled = true
        }
        // Posted to the UI handler with a 100 ms delay rather than called directly.
        QuabetraApp.postDelayedToUiHandler(Runnable{ showKeyboard(input) }, 100)

        saveButton.typeface = FontHelper.bold
        saveButton.text = getString(R.string.common_save)
        saveButton.setOnClickListener { view -> onSaveClicked(input, view) }

        if (!Utils.isOnline(context)) {
            QuabetraApp.postDelayedToUiHandler(Runnable{ showOfflineDialog() }, 100)
        }

        return rootView
    }

    private fun showKeyboard(input: EditText) {
        try {
            // requireActivity throws if the fragment is detached; that case is caught and logged.
            val inputMgr: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.showSoftInput(input, 0)
        } catch (e: Exception) {
            Debugging.e(e)
        }
    }

    private fun onOfflineDialogDismissed(buttonId: Int) {

    }

    private fun showOfflineDialog() {
        try {
            val fragMgr = requireActivity().supportFragmentManager
            // Shown with the fragment tag "popup". Its dismissal callback takes no action.
            OfflineMessage { buttonId -> onOfflineDialogDismissed(buttonId) }.show(fragMgr, "popup")
        } catch (e: java.lang.Exception) {
            Debugging.e(e)
        }
    }

    /**
     * Hides the keyboard before calling super.onPause, using the input field's window token.
     */
    override fun onPause() {
        try {
            val input = rootView.findViewById<EditText>(R.id.user_name)
            val inputMgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.hideSoftInputFromWindow(input.windowToken, 0);
        } catch (e: Exception) {
            Debugging.e(e)
        }

        super.onPause()
    }

    /**
     * Hides the keyboard, then sends the name exactly as typed. The spinner stays up until the
     * response is handled.
     */
    private fun onSaveClicked(input: EditText, view: View) {
        showSpinner()
        QuabetraApp.soundHelper.playClick()
        try {
            val inputMgr: InputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMgr.hideSoftInputFromWindow(input.windowToken, 0)
        } catch (ex: Exception) {
            Debugging.e(ex)
        }

        val newName = input.text.toString()
        val groupId = Utils.getMyGroupid()
        RunnableHelper.runInScope(SetGroupName(newName, groupId, object : SimpleHttpListener() {
            override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                // Even hideSpinner is skipped if the fragment is no longer attached when the
                // response arrives.
                if (activity != null && isAdded) {
                    hideSpinner()
                    if (request.isFailed) {
                        showRequestError(request, completionCode, null)
                    } else {
                        QuabetraApp.logEvent("groupChangeName", null)
                        val activity = requireActivity()
                        activity.finish()
                        activity.overridePendingTransition(R.anim.slide_none, R.anim.slide_out_down)
                        QuabetraApp.soundHelper.playSound(R.raw.close_screen)
                    }
                }
            }
        }))
    }

    /**
     * Closes the activity without saving. The transition is overridden right after finish so it
     * slides down.
     */
    private fun onCancelClicked(v: View) {
        QuabetraApp.soundHelper.playClick()
        requireActivity().finish()
        requireActivity().overridePendingTransition(R.anim.slide_none, R.anim.slide_out_down)
        QuabetraApp.soundHelper.playSound(R.raw.close_screen)
    }
}
