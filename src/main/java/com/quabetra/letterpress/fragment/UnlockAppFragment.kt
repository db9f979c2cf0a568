/*
 * Shows the upgrade offer: the description greets the stored username, the price button shows the
 * stored formatted price, and the colors follow the current theme. Tapping the price sends a
 * broadcast asking for the in-app purchase and closes the host activity. The title bar icon only
 * closes it.
 */
package com.quabetra.letterpress.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.databinding.FragmentUpgradeBinding
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ThemeHelper

class UnlockAppFragment : AbsBaseFragment() {
    override fun getLogTag(): String = "UnlockAppFragment"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentUpgradeBinding.inflate(inflater, container, false)
        rootView = binding.containerLayout
        applyTheme()

        // Footer text
        binding.footerText?.apply {
            typeface = FontHelper.getBold()
            setTextColor(ThemeHelper.accentColor)
        }

        // Description text
        binding.descriptionText.apply {
            // The motivation string is formatted with the stored username as its argument.
            text = getString(R.string.motivation, Preferences.getUsername())
            typeface = FontHelper.getLight()
            setTextColor(ThemeHelper.accentColor)
        }

        // Price button
        binding.priceText.apply {
            text = Preferences.getFormattedPrice()
            typeface = FontHelper.getBold()
            setTextColor(ThemeHelper.getButtonColorStateList())
            setBackgroundResource(ThemeHelper.tileResId)
            setOnClickListener { onUpgradeClicked() }
        }

        // Title bar
        binding.titleBar?.iconView?.setOnClickListener { onCloseClicked() }
        return rootView
    }

    private fun onUpgradeClicked() {
        QuabetraApp.stopSound()
        val activity = requireActivity()
        // The purchase request goes out as a broadcast, and this screen then closes just as
        // onCloseClicked does.
        activity.sendBroadcast(Intent("com.quabetra.letterpress.start_iap"))
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        QuabetraApp.playSound(R.raw.bg_next_button)
    }

    private fun onCloseClicked() {
        QuabetraApp.stopSound()
        val activity = requireActivity()
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        QuabetraApp.playSound(R.raw.bg_next_button)
    }
}
