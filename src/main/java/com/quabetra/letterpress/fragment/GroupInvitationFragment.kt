package com.quabetra.letterpress.fragment

import android.content.Context
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.helper.FontHelper

/**
 * Invitation dialog built with cancelable false; confirm reports R.id.confirm to the listener and
 * then closes.
 */
class GroupInvitationFragment(listener: Message.OnClickMessageButtonListener) : Message(listener) {

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_invitation_message
    }

    /**
     * Estimates the dialog height by laying out the title and message at the dialog width minus
     * 16dp on each side.
     */
    override fun getContentHeight(): Int {
        var maxWith = dialogWidth - Utils.dp(16 * 2.0)

        var height = 0
        var tv = rootView.findViewById<TextView>(R.id.title)
        if (tv != null) {
            // The title gets an extra 32dp of spacing; a missing view adds nothing.
            height += StaticLayout(tv.text, tv.paint, maxWith, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).height + Utils.dp(32.0)
        }

        tv = rootView.findViewById(R.id.message)
        if (tv != null) {
            height += StaticLayout(tv.text, tv.paint, maxWith, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).height
        }

        // Fixed allowance for margins: 88dp plus two 64dp, giving 216dp in total.
        height += Utils.dp(88.0) + Utils.dp(64.0) * 2 /// Margins
        return height
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        var b: TextView? = v?.findViewById<TextView>(R.id.confirm)
        if (b != null) {
            b.typeface = FontHelper.bold
            b.setOnClickListener { v -> onConfirmClicked(v) }
        }
        return v
    }

    fun onConfirmClicked(v: View) {
        listener?.onButtonClick(R.id.confirm)
        QuabetraApp.soundHelper.playClick()
        dismissAllowingStateLoss()
    }

    companion object {
        fun create(context: Context, groupName: String, adminUserName: String, listener: Message.OnClickMessageButtonListener): GroupInvitationFragment {
            var message = context.getString(R.string.group_message)
            // The string resource carries {adminUserName} and {groupName} placeholders; a
            // placeholder that is absent leaves the text unchanged.
            message = message.replace("{adminUserName}", adminUserName).replace("{groupName}", groupName)

            val f = GroupInvitationFragment(listener)
            val bundle = Bundle()
            bundle.putString("title", context.getString(R.string.group_message_title))
            bundle.putString("message", message)
            bundle.putString("button1-text", context.getString(R.string.group_message_button_confirm))
            bundle.putString("button2-text", context.getString(R.string.group_message_button_cancel))
            bundle.putBoolean("cancelable", false)
            f.setArguments(bundle)
            return f
        }

        /**
         * The form AbsBaseActivity calls: the listener gets the pressed button's id.
         */
        fun newInstance(context: Context, groupName: String, adminUserName: String, listener: (Int) -> Unit): GroupInvitationFragment {
            return create(context, groupName, adminUserName, Message.OnClickMessageButtonListener { button -> listener(button) })
        }
    }
}
