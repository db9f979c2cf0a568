/*
 * A non-cancelable Message dialog that invites the user into a group and reports the pressed
 * button to a listener. create substitutes the admin and group names into the message text and
 * stores the title, message, two button labels and the cancelable flag in the fragment arguments.
 * newInstance wraps a Kotlin lambda into the listener. getContentHeight estimates the dialog
 * height by laying out the title and message text at the dialog's inner width.
 */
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

class GroupInvitationFragment(listener: Message.OnClickMessageButtonListener) : Message(listener) {

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_invitation_message
    }

    override fun getContentHeight(): Int {
        // Inner width is dialogWidth minus 16dp on each side. Both StaticLayouts wrap at this
        // width, so the estimate only holds if the text views are that wide.
        var maxWidth = dialogWidth - Utils.dp(16 * 2.0)

        var height = 0
        var textView = rootView.findViewById<TextView>(R.id.title)
        if (textView != null) {
            // The title's wrapped height plus 32dp. Views missing from the layout are skipped
            // rather than counted.
            height += StaticLayout(textView.text, textView.paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).height + Utils.dp(32.0)
        }

        textView = rootView.findViewById(R.id.message)
        if (textView != null) {
            height += StaticLayout(textView.text, textView.paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).height
        }

        // Adds a fixed 216dp: 88dp plus 2 × 64dp. For example, a 40dp title and a 100dp message
        // give 40 + 32 + 100 + 216 = 388dp.
        height += Utils.dp(88.0) + Utils.dp(64.0) * 2 /// Margins
        return height
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The confirm button is optional. Without it, no font or click handler is set.
        var confirmButton: TextView? = view?.findViewById<TextView>(R.id.confirm)
        if (confirmButton != null) {
            confirmButton.typeface = FontHelper.bold
            confirmButton.setOnClickListener { v -> onConfirmClicked(v) }
        }
        return view
    }

    /**
     * Notifies the listener before dismissing. dismissAllowingStateLoss closes the dialog even
     * after the activity's state has been saved.
     */
    fun onConfirmClicked(v: View) {
        listener?.onButtonClick(R.id.confirm)
        QuabetraApp.soundHelper.playClick()
        dismissAllowingStateLoss()
    }

    companion object {
        fun create(context: Context, groupName: String, adminUserName: String, listener: Message.OnClickMessageButtonListener): GroupInvitationFragment {
            var message = context.getString(R.string.group_message)
            // Fills the {adminUserName} and {groupName} placeholders. If the string resource lacks
            // a placeholder, that replace has no effect.
            message = message.replace("{adminUserName}", adminUserName).replace("{groupName}", groupName)

            val fragment = GroupInvitationFragment(listener)
            val bundle = Bundle()
            bundle.putString("title", context.getString(R.string.group_message_title))
            bundle.putString("message", message)
            bundle.putString("button1-text", context.getString(R.string.group_message_button_confirm))
            bundle.putString("button2-text", context.getString(R.string.group_message_button_cancel))
            bundle.putBoolean("cancelable", false)
            fragment.setArguments(bundle)
            return fragment
        }

        /**
         * The form AbsBaseActivity calls: the listener gets the pressed button's id.
         */
        fun newInstance(context: Context, groupName: String, adminUserName: String, listener: (Int) -> Unit): GroupInvitationFragment {
            // The lambda is adapted into an OnClickMessageButtonListener that forwards the button
            // id unchanged.
            return create(context, groupName, adminUserName, Message.OnClickMessageButtonListener { button -> listener(button) })
        }
    }
}
