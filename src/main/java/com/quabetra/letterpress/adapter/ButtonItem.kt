/*
 * A list item drawn as a themed rounded button whose clicks go to the supplied listener. getView
 * reuses a recycled view only when it carries the button_item id, and restyles the title for the
 * current theme on every call.
 */
package com.quabetra.letterpress.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.ThemeHelper

class ButtonItem constructor(label: String, id: String,
                             listener: View.OnClickListener) : ListItem(label, id) {

    private val clickListener: View.OnClickListener = listener

    override fun getView(convertView: View?, parent: ViewGroup?): View {
        val view: View
        // Recycled views from other item types have a different id, so a new view is inflated for
        // them.
        if (null == convertView || convertView.id != R.id.button_item) {
            view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_button, null)
            view.id = R.id.button_item
        } else
            view = convertView
        view.setOnClickListener(clickListener)

        val titleView = view.findViewById(R.id.title) as TextView
        titleView.typeface = typeface
        val resources = titleView.resources
        // The text colour list is parsed from the XML resource named by ThemeHelper.styleResId on
        // every getView call, so a theme change shows on the next bind.
        val parser = resources.getXml(ThemeHelper.styleResId)
        val colors = ColorStateList.createFromXml(resources, parser)
        titleView.setTextColor(colors)
        titleView.setBackgroundResource(if (ThemeHelper.isDarkTheme()) R.drawable.round_button_dark else R.drawable.round_button_light)
        // Horizontal padding takes marginTop on the left and marginBottom on the right, both
        // converted from dp.
        titleView.setPadding(Utils.dpToPx(marginTop), 0, Utils.dpToPx(marginBottom), 0)
        titleView.text = title
        view.tag = this
        return view
    }

    companion object
}
