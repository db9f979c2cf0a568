/*
 * Builds a dialog that announces group games, with content that depends on whether the app's
 * language equals the default language. When they match, it shows the long description, a button
 * that opens group management and a later button. Otherwise it shows the short description,
 * relabels the main button as dismiss and hides the second one. getContentHeight measures the
 * inflated layout at the dialog width, and every button ends by dismissing the dialog even if
 * state has already been saved.
 */
package com.quabetra.letterpress.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.safedk.android.utils.Logger
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.helper.FontHelper

class NewGroupGamePopup : Message() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.dialog_new_group_game, container)
        val appLanguage = Utils.getLanguage()
        val defaultLanguage = Utils.getDefaultLanguage()
        // Drives both the description text and the button setup below; for example, matching
        // languages give the long text and two buttons, while any other language gives the short
        // text and one.
        val promotion = appLanguage == defaultLanguage

        // Title
        val title = rootView.findViewById<TextView>(R.id.title)
        title.typeface = FontHelper.getBold()

        // Description
        val description = rootView.findViewById<TextView>(R.id.description)
        description.typeface = FontHelper.getLight()
        description.text = if (promotion) getString(R.string.new_group_game_long) else getString(R.string.new_group_game_short)

        if (promotion) {
            // Manage groups button
            val manageGroups = rootView.findViewById<TextView>(R.id.action_button)
            manageGroups.typeface = FontHelper.getBold()
            manageGroups.setOnClickListener { onManageGroupClicked() }

            // Later button
            val later = rootView.findViewById<TextView>(R.id.secondary_button)
            later.typeface = FontHelper.getBold()
            later.setOnClickListener { onLaterClicked() }
        } else {
            // Dismiss button
            val dismiss = rootView.findViewById<TextView>(R.id.action_button)
            dismiss.typeface = FontHelper.getBold()
            dismiss.text = getString(R.string.dismiss)
            dismiss.setOnClickListener { onDismissClicked() }

            // Later button
            val later = rootView.findViewById<TextView>(R.id.secondary_button)
            // GONE rather than INVISIBLE, so the hidden button takes no room and the height
            // measured in getContentHeight shrinks with it.
            later.visibility = View.GONE
        }
        return rootView
    }

    /**
     * Message's estimate counts only its own message and button views, which this layout lacks,
     * so the dialog takes the height of the layout at the dialog's width.
     */
    override fun getContentHeight(): Int {
        rootView.measure(View.MeasureSpec.makeMeasureSpec(dialogWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        return rootView.measuredHeight
    }

    private fun onManageGroupClicked() {
        // Opens QuabetraActivity and passes the fully qualified class name of
        // ManageMyGroupFragment under the key "classname".
        val intent = Intent(activity, QuabetraActivity::class.java).apply {
            putExtra("classname", ManageMyGroupFragment::class.java.name)
        }
        startActivityLogged(requireActivity(), intent)
        // The activity is started first; dismissAllowingStateLoss then closes the dialog even if
        // the host's state has already been saved.
        dismissAllowingStateLoss()
    }

    private fun onLaterClicked() {
        dismissAllowingStateLoss()
    }

    private fun onDismissClicked() {
        dismissAllowingStateLoss()
    }

    companion object {
        // Logs the call for SafeDK and starts the activity unless the intent is missing
        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent is skipped after logging, so callers may pass one without checking it
            // first.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
