/*
 * Shows a fixed information screen about group play. onCreateView inflates the layout and applies
 * the theme. It then sets the title and the accent-coloured info text, hides the middle button and
 * hooks the scroll view into the base fragment's scroll handling. The close button calls
 * finishWithTransition, which stops the music, finishes the hosting activity with the dialog
 * animations and plays the close sound.
 */
package com.quabetra.letterpress.fragment

import android.app.Activity
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.widget.ScrollViewEx
import com.quabetra.letterpress.R

class GroupPlayFragment : AbsBaseFragment() {
    override fun getLogTag(): String {
        return "GroupPlayFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_group_play, container, false)
        applyTheme()

        val titleView = rootView.findViewById<TextView>(R.id.title)
        titleView.typeface = FontHelper.light
        titleView.text = getString(R.string.profile_screen_group_play)

        val infoView = rootView.findViewById<TextView>(R.id.info_view)
        // The info string goes into a SpannableStringBuilder, but no spans are added here, so the
        // view shows the plain string text.
        val spannableBuilder = SpannableStringBuilder()
        val text = getString(R.string.group_player_info)
        spannableBuilder.append(text)

        infoView.typeface = FontHelper.light
        infoView.setTextColor(ThemeHelper.accentColor)
        infoView.text = spannableBuilder

        val closeButton = rootView.findViewById<ImageView>(R.id.close_button)
        closeButton.setColorFilter(ThemeHelper.accentColor)
        // The click goes to the companion helper, which gets this fragment passed in explicitly.
        closeButton.setOnClickListener { view -> finishWithTransition(this, view) }

        val scrollView = rootView.findViewById<ScrollViewEx>(R.id.scroll_view)

        bindScrollViewScroll(scrollView)
        // The middle button is shared layout that this screen does not use, so it is removed from
        // layout with GONE rather than just made invisible.
        rootView.findViewById<TextView>(R.id.middle_btn).visibility = View.GONE

        return rootView
    }

    companion object {

        private fun finishWithTransition(fragment: GroupPlayFragment, view: View) {
            QuabetraApp.soundHelper.stopMusic()
            val activity: Activity = fragment.requireActivity()
            activity.finish()
            // overridePendingTransition is called right after finish so that the closing uses the
            // dialog enter/exit animations instead of the default ones.
            activity.overridePendingTransition(R.anim.fragment_enter_dialog, R.anim.fragment_exit_dialog)
            QuabetraApp.soundHelper.playSound(R.raw.dialog_close)
        }
    }
}
