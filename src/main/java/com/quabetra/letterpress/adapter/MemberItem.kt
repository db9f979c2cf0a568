/*
 * A list row for one group member showing name, match record, a status icon and an avatar.
 * createView inflates the row and wires the status icon's click once, while bind fills the row
 * from member each time; getView creates or reuses a row and then binds it. Because the icon's tag
 * holds the item bound last, a click on a reused row reports that item.
 */
package com.quabetra.letterpress.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quabetra.letterpress.R
import com.quabetra.letterpress.data.GroupMember
import com.quabetra.letterpress.data.ImageCache
import com.quabetra.letterpress.data.MemberState
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ImageHelper
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.widget.AvatarIcon

class MemberItem : ListItem {

    /**
     * Stays null when built with the no-argument constructor; bind then leaves the text, icon
     * image and avatar unset.
     */
    var member: GroupMember? = null
        private set

    // callback for clicks on the status icon
    private var callback: MemberItemCallback? = null

    /**
     * Background colour for the avatar icon, applied in bind.
     */
    private var avatarColor: Int = 0

    interface MemberItemCallback {
        fun onMemberClicked(memberItem: MemberItem)
    }

    /**
     * Builds an item with no member, enough to call createView.
     */
    constructor() : super(null)

    constructor(member: GroupMember, colorAvatar: Int, callback: MemberItemCallback) : this() {
        this.member = member
        this.callback = callback
        avatarColor = colorAvatar
    }

    override fun bind(view: View) {
        var titleView: TextView? = view.findViewById(R.id.title) as TextView?
        titleView?.let { titleView ->
            titleView.setTextColor(ThemeHelper.accentColor)
            titleView.text = member?.userName
        }

        var statusTextView: TextView? = view.findViewById(R.id.status) as TextView?
        statusTextView?.let { statusTextView ->
            statusTextView.setTextColor(ThemeHelper.accentColor)

            member?.let { member ->
                when (member.memberState) {
                    // Invited members show their state title instead of a match record.
                    MemberState.INVITED -> statusTextView.text = view.context.getString(member.memberState.titleResId)
                    else -> {
                        val status = StringBuilder()
                        status.append(member.gamesPlayed)
                        status.append(" matches")
                        // Example: 5 played and 3 won gives "5 matches, 3W-2L"; with 0 played only
                        // "0 matches" appears.
                        if (member.gamesPlayed > 0) {
                            status.append(", ")
                            status.append(member.gamesWon)
                            status.append("W-")
                            status.append(member.gamesPlayed - member.gamesWon)
                            status.append("L")
                        }

                        statusTextView.text = status
                    }
                }
            }
        }

        var statusIcon: ImageView? = view.findViewById(R.id.status_icon) as ImageView?
        statusIcon?.let { statusIcon ->
            statusIcon.setColorFilter(ThemeHelper.accentColor)

            member?.let { member ->
                when (member.memberState) {
                    MemberState.ACTIVE -> statusIcon.setImageResource(R.drawable.icon_group_member)
                    else -> statusIcon.setImageResource(R.drawable.icon_group_invited)
                }
            }

            // notifyCallback reads this tag, tying a click on the icon to this item.
            statusIcon.setTag(this)
        }

        var icon: AvatarIcon? = view.findViewById(R.id.icon) as AvatarIcon?
        icon?.let { icon ->
            icon.setBackgroundColor(avatarColor)
            member?.let { member ->
                val bitmap = ImageCache.getInstance().loadBitmap(member.avatarUrl)
                icon.setImageBitmap(bitmap)
                if (null == bitmap && !TextUtils.isEmpty(member.avatarUrl))
                    ImageHelper.loadUrl(member.avatarUrl, view.context as Activity, icon)
            }
        }

        view.tag = this
    }

    /**
     * Retrieve the item view type.
     */
    override fun getViewType(): Int {
        // Fixed type code that tells member rows apart from other list item types.
        return 206
    }

    override fun getView(convertView: View?, parent: ViewGroup): View {
        val view: View
        if (null == convertView || convertView.id != R.id.group_item)
            view = createView(parent)
        else
            view = convertView

        bind(view)
        return view
    }

    fun createView(parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false)
        view.id = R.id.memberRow

        var title: TextView? = view.findViewById(R.id.title) as TextView?
        title?.typeface = FontHelper.bold

        // status
        var status: TextView? = view.findViewById(R.id.status) as TextView?
        status?.typeface = FontHelper.light

        // click listener for icon
        var icon: ImageView? = view.findViewById(R.id.status_icon) as ImageView?
        icon?.setOnClickListener { notifyCallback(it) }

        return view
    }

    private fun notifyCallback(view: View) {
        // The item comes from the view's tag rather than this, so the item bound to the row last
        // receives the click.
        val tag = view.tag
        if (tag is MemberItem) {
            tag.callback?.onMemberClicked(tag)
        }
    }

    fun matchesMember(member: GroupMember): Boolean {
        // Matches by userId only; an item with no member compares the given id against null.
        return member.userId == this.member?.userId
    }
}
