/*
 * Shows and edits the player's own group as one recycler list. The list has a group-name row, an
 * invite text, a "Members" header, two add-member actions and one row per other member.
 * onCreateView first builds the adapter with a default Group, then requestUpdate loads the real
 * group through ListGroups.loadMyGroup, and UpdateRequestListener refills the adapter when it
 * finishes. Member rows open a confirm dialog through the MemberItem callback; confirming runs
 * DeleteGroupMember on an IO context and removes the row locally. After that, skipUpdate makes the
 * next groups_changed broadcast skip its refill from GroupCache.
 */
package com.quabetra.letterpress.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.safedk.android.utils.Logger
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.FormattedActionItem
import com.quabetra.letterpress.adapter.LeftAlignedTextItem
import com.quabetra.letterpress.adapter.ListItem
import com.quabetra.letterpress.adapter.MemberItem
import com.quabetra.letterpress.adapter.SimpleRecyclerAdapter
import com.quabetra.letterpress.adapter.TextItem
import com.quabetra.letterpress.data.Group
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.data.GroupMember
import com.quabetra.letterpress.data.MemberState
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.DeleteGroupMember
import com.quabetra.letterpress.server.GetMyGroup
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.ListGroups
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.widget.RecyclerViewEx
import com.quabetra.letterpress.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManageMyGroupFragment : AbsBaseFragment(), MemberItem.MemberItemCallback {
    /**
     * Set only after a successful local removal. consumeIntent clears it on the next
     * groups_changed broadcast, so exactly one broadcast skips the refill.
     */
    private var skipUpdate = false

    /**
     * Assigned in onCreateView. consumeIntent and UpdateRequestListener read it, so reading it
     * before that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: MyGroupAdapter

    override fun getLogTag(): String {
        return "ManageMyGroup"
    }

    // Runs the delete request off the main thread and reports whether it succeeded
    private suspend fun removeMember(member: GroupMember): Boolean =
        withContext(CoroutineScope(Dispatchers.IO).coroutineContext) {
            val userId = member.userId
            val groupId = Utils.getMyGroupid()
            // The request runs synchronously inside the IO context. Its isSuccessful value after
            // run() becomes the function's result, and the group id comes from Utils rather than
            // from the member.
            val req = DeleteGroupMember(userId, groupId, null)
            req.run()
            return@withContext req.isSuccessful
        }

    /**
     * Returns true only for the two actions this screen handles and false for every other action,
     * including a null intent.
     */
    override fun consumeIntent(intent: Intent?): Boolean {
        when (intent?.action) {
            "com.quabetra.letterpress.group_invite_response" -> {
                Debugging.log(
                    getLogTag(),
                    "ACTION_GROUP_INVITE_RESPONSE received"
                )
                // An invite response reloads the group without the spinner, so the list refreshes
                // quietly.
                this.requestUpdate(false)
                return true
            }
            "com.quabetra.letterpress.groups_changed" -> {
                // Rebuilds the list from the cached group unless a local removal just set
                // skipUpdate. The flag is reset either way.
                if (!this.skipUpdate) {
                    val myGroupId = Utils.getMyGroupid()
                    val group = GroupCache.instance.getGroup(myGroupId)
                    this.adapter.updateItems(group)
                }
                this.skipUpdate = false
                return true
            }
        }
        return false
    }

    /**
     * Both actions are added before super, so the receiver registered in onCreateView receives
     * them along with whatever the base class adds.
     */
    override fun addThemeFilter(filter: IntentFilter) {
        filter.addAction("com.quabetra.letterpress.group_invite_response")
        filter.addAction("com.quabetra.letterpress.groups_changed")
        super.addThemeFilter(filter)
    }

    override fun onMemberClicked(memberItem: MemberItem) {
        // A null member or any state other than ACTIVE and INVITED falls through to the empty else
        // and does nothing.
        when (memberItem.member?.memberState) {
            MemberState.ACTIVE -> {
                val member = memberItem.member
                if (member != null) {
                    val playerName = member.userName
                    // The callback gets the pressed button's id; confirmRemoveMember acts only on
                    // button1 (Remove).
                    showMessageDialog(
                        getString(R.string.group_remove_member_title),
                        getString(R.string.group_confirm_remove, playerName),
                        getString(R.string.btn_remove),
                        getString(R.string.btn_cancel)
                    ) { which: Int ->
                        confirmRemoveMember(
                            this, member, which
                        )
                    }
                }
            }
            // Cancelling an invite uses the same removal path as removing an active member.
            // confirmRemoveItem reads the member from the item when the button is pressed.
            MemberState.INVITED -> {
                showMessageDialog(
                    getString(R.string.group_cancel_invite_title),
                    getString(R.string.group_cancel_invite_message),
                    getString(R.string.dialog_remove_btn),
                    getString(R.string.no)
                ) { which: Int ->
                    confirmRemoveItem(
                        memberItem, this, which
                    )
                }
            }
            else -> {}
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tablets get the large layout. Both layouts must provide the title, close_button and
        // group_list ids looked up below.
        rootView = inflater.inflate(
            if (Utils.isTablet) R.layout.fragment_manage_group_large else R.layout.fragment_manage_group,
            container, false
        )

        // The receiver is registered here, with the two group actions added through
        // addThemeFilter.
        registerThemeReceiver()
        this.applyTheme()

        val titleView = rootView.findViewById<TextView>(R.id.title)
        titleView.typeface = FontHelper.light
        titleView.text = getString(R.string.my_group_title)

        val backButton = rootView.findViewById<ImageView>(R.id.close_button)
        backButton.setOnClickListener { closeScreen(this, it) }

        // The adapter's init already fills the fixed rows from a default Group, so the screen has
        // content before the load finishes.
        this.adapter = MyGroupAdapter()

        val recyclerView = rootView.findViewById<RecyclerViewEx>(R.id.group_list)
        recyclerView.adapter = this.adapter
        this.bindRecyclerScroll(recyclerView)

        QuabetraApp.logEvent("groupManageScreen", null)

        // Passing true makes UpdateRequestListener show the spinner when the request starts and
        // hide it when it finishes.
        this.requestUpdate(true)

        return rootView
    }


    private fun requestUpdate(showProgress: Boolean) {
        ListGroups.loadMyGroup(UpdateRequestListener(showProgress, this))
    }

    private fun removeMemberFromGroup(member: GroupMember) {
        showProgress()
        // The coroutine runs on Main so that the adapter changes and hideProgress happen on the UI
        // thread. removeMember switches to IO for the network call.
        CoroutineScope(Dispatchers.Main).launch {
            val success = removeMember(member)
            if (success) {
                adapter.removeMemberItem(member)
                // Set after the row is already gone, so the groups_changed broadcast that may
                // follow the deletion does not rebuild the list from GroupCache.
                skipUpdate = true
            }
            // Runs after both success and failure, balancing showProgress above.
            hideProgress()
        }
    }

    /**
     * Fixed action row whose userId "addviasearch" is matched in onItemClick. Its view type 207
     * matches the branch in MyGroupAdapter.onCreateViewHolder.
     */
    private inner class AddViaSearchItem : ListItem("", "addviasearch") {
        override fun bind(view: View) {
            val textView = view.findViewById<TextView>(2131231053)
            textView.setTextColor(ThemeHelper.accentColor)
            textView.text = getString(R.string.group_add_via_search)
            val imageView = view.findViewById<ImageView>(R.id.icon)
            imageView.setColorFilter(ThemeHelper.accentColor)
            val background = view.findViewById<ImageView>(2131231032)
            background.setColorFilter(ThemeHelper.primaryColor)
            // The circle behind the icon uses the current theme's icon drawable, tinted with the
            // primary colour.
            background.background = background.resources.getDrawable(
                ThemeHelper.iconResId
            )
            // The tag lets onItemClick find this item from the clicked view.
            view.tag = this
        }

        override fun getViewType(): Int {
            return 207
        }

        fun createView(parent: ViewGroup?): View {
            // parent must not be null; the !! throws NullPointerException otherwise.
            val view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.view_list_element, parent, false)
            view.findViewById<TextView>(2131231053).typeface = FontHelper.bold
            view.id = R.id.menu_list
            return view
        }
    }

    /**
     * Fixed action row with userId "addrecentplayer" and view type 208. It binds like
     * AddViaSearchItem, except that it picks the ring drawable itself.
     */
    private inner class AddRecentPlayerItem : ListItem("", "addrecentplayer") {
        override fun bind(view: View) {
            val textView = view.findViewById<TextView>(2131231053)
            textView.setTextColor(ThemeHelper.accentColor)
            textView.text = getString(R.string.group_add_from_recent)
            val imageView = view.findViewById<ImageView>(R.id.icon)
            imageView.setColorFilter(ThemeHelper.accentColor)
            val icon = view.findViewById<ImageView>(2131231032)
            icon.setColorFilter(ThemeHelper.primaryColor)
            val theme = ThemeHelper.getCurrentTheme()
            // A null or unrecognised theme keeps the plain ring. For example, "dark" gives
            // ring_dark and an unknown name gives ring.
            var iconResId = R.drawable.ring
            if (theme != null) {
                iconResId = when (theme) {
                    "forest" -> R.drawable.ring_forest
                    "contrast" -> R.drawable.ring_contrast
                    "pop" -> R.drawable.ring_pop
                    "dark" -> R.drawable.ring_dark
                    "glow" -> R.drawable.ring_glow
                    "pink" -> R.drawable.ring_pink
                    "retro" -> R.drawable.ring_retro
                    else -> R.drawable.ring
                }
            }
            icon.background = icon.resources.getDrawable(iconResId)
            view.tag = this
        }

        override fun getViewType(): Int {
            return 208
        }

        fun createView(parent: ViewGroup?): View {
            val view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.view_list_element, parent, false)
            view.findViewById<TextView>(2131231053).typeface = FontHelper.bold
            view.id = R.id.menu_list
            return view
        }
    }

    /**
     * onRequestFinished handles both outcomes: it checks request.isSuccessful before reporting an error.
     */
    private class UpdateRequestListener(
        private val showProgress: Boolean,
        private val fragment: ManageMyGroupFragment
    ) : HttpRequestListener {
        override fun onRequestFinished(request: ServerBase, statusCode: Int) {
            // Returns before touching the spinner or adapter when the fragment is detached, so a
            // late response cannot reach a dead view.
            if (fragment.activity == null || !fragment.isAdded) {
                Debugging.log(fragment.getLogTag(), "activity == null || !isAdded)")
                return
            }
            if (showProgress) {
                fragment.hideSpinner()
            }
            if (request.isSuccessful) {
                // The cast assumes that loadMyGroup's request is a GetMyGroup; any other
                // ServerBase here would throw ClassCastException.
                val getMyGroup = request as GetMyGroup
                fragment.adapter.updateItems(getMyGroup.group)
                return
            }
            fragment.showRequestError(request, statusCode, null)
        }

        /**
         * The spinner shown here is hidden again in onRequestFinished only when showProgress is
         * true and the fragment is still attached.
         */
        override fun onRequestStarted(request: ServerBase) {
            if (showProgress) {
                fragment.showSpinner()
            }
        }
    }

    /**
     * Every row click is forwarded, together with this fragment, to the companion's onItemClick,
     * which reads the item from the view tag.
     */
    inner class MyGroupAdapter : SimpleRecyclerAdapter(View.OnClickListener { view: View ->
        onItemClick(
            this@ManageMyGroupFragment,
            view
        )
    }) {
        init {
            updateItems()
        }

        // Maps view types to row views: 206 builds a MemberItem view, 207 and 208 build the two
        // add rows, and any other type falls back to the base adapter.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                206 -> ViewHolder(MemberItem().createView(parent))
                207 -> ViewHolder(AddViaSearchItem().createView(parent))
                208 -> ViewHolder(
                    AddRecentPlayerItem().createView(
                        parent
                    )
                )
                else -> super.onCreateViewHolder(parent, viewType)
            }
        }

        // Takes the first MemberItem matching the member and removes it at its position.
        // notifyItemRemoved then shifts the later rows without rebinding the whole list. For
        // example, with five fixed rows and members at 5 and 6, removing the second member removes
        // position 6.
        fun removeMemberItem(member: GroupMember) {
            val filtered = items.filter { it is MemberItem && it.matchesMember(member) }
            val itemToRemove = filtered[0]
            val position = items.indexOf(itemToRemove)
            items.removeAt(position)
            notifyItemRemoved(position)
        }

        // Rebuilds the whole list every time: five fixed rows, then the members.
        // notifyDataSetChanged then rebinds everything.
        fun updateItems(group: Group = Group()) {
            items.clear()
            // The header text is the placeholder string, " ## " and the stored group name. Its
            // userId "groupname" opens GroupNameFragment when clicked.
            var item: ListItem = FormattedActionItem(
                getString(R.string.username_placeholder) +
                        " ## " + Utils.getMyGroupname(),
                "groupname"
            )
            items.add(item)

            item = TextItem(getString(R.string.group_invite_title))
                .setPadding(16, 0)
                .withHorizontalMargin(16, 16)
            items.add(item)

            item = LeftAlignedTextItem(getString(R.string.group_members))
                .setPadding(16, 8)
                .withHorizontalMargin(12, 0)
                .withTextSize(22)
            items.add(item)

            items.add(AddViaSearchItem())
            items.add(AddRecentPlayerItem())

            // Members are added only when the group reports a group id, so the default Group from
            // init shows only the five fixed rows.
            if (group.hasGroupId()) {
                // The local player is not listed among the members
                val otherMembers = group.members.filter { it.userId != Utils.getMyUserId() }

                for ((index, member) in otherMembers.withIndex()) {
                    // Colours alternate from the first listed member: index 0 gives (0+1)%2 = 1,
                    // which is secondary; index 1 gives 0, which is highlight.
                    val bgColor = if ((index + 1) % 2 == 0) ThemeHelper.highlightColor else ThemeHelper.secondaryColor
                    items.add(MemberItem(member, bgColor, this@ManageMyGroupFragment))
                }
            }

            notifyDataSetChanged()
        }
    }

    companion object {
        private fun confirmRemoveMember(
            fragment: ManageMyGroupFragment,
            member: GroupMember,
            button: Int
        ) {
            // Only button1 (Remove) confirms; any other id, such as cancel, leaves the member.
            if (button == R.id.button1) {
                fragment.removeMemberFromGroup(member)
            }
        }

        /**
         * Same button check as confirmRemoveMember. It does nothing if the item no longer holds a
         * member.
         */
        private fun confirmRemoveItem(
            item: MemberItem,
            fragment: ManageMyGroupFragment,
            button: Int
        ) {
            if (button == R.id.button1) {
                val member = item.member
                if (member != null) {
                    fragment.removeMemberFromGroup(member)
                }
            }
        }

        /**
         * Music stops before finish, the dialog animations replace the default exit, and the close
         * sound plays last.
         */
        private fun closeScreen(fragment: ManageMyGroupFragment, view: View) {
            QuabetraApp.soundHelper.stopMusic()
            val activity = fragment.requireActivity()
            activity.finish()
            activity.overridePendingTransition(R.anim.fragment_enter_dialog, R.anim.fragment_exit_dialog)
            QuabetraApp.soundHelper.playSound(R.raw.dialog_close)
        }

        private fun onItemClick(
            fragment: ManageMyGroupFragment,
            view: View
        ) {
            // The cast relies on every clickable row's bind having stored its ListItem in the view
            // tag.
            val item = view.tag as ListItem
            // Each of the three fixed keys opens QuabetraActivity with a "classname" extra naming
            // the fragment to show, then returns.
            when (item.userId) {
                "addviasearch" -> {
                    val intent = Intent(fragment.activity, QuabetraActivity::class.java)
                    intent.putExtra("classname", AddMemberFragment::class.java.name)
                    startFragmentActivity(fragment, intent)
                    return
                }
                "addrecentplayer" -> {
                    val intent = Intent(fragment.activity, QuabetraActivity::class.java)
                    intent.putExtra("classname", AddRecentPlayerFragment::class.java.name)
                    startFragmentActivity(fragment, intent)
                    return
                }
                "groupname" -> {
                    val intent = Intent(fragment.activity, QuabetraActivity::class.java)
                    intent.putExtra("classname", GroupNameFragment::class.java.name)
                    startFragmentActivity(fragment, intent)
                    return
                }
            }
            // Rows that match no key and are not MemberItem, such as the title and text rows, do
            // nothing. A member row opens ProfileFragment with the member's name, user id and this
            // group's id.
            if (item is MemberItem) {
                val member = item.member
                if (member != null) {
                    val intent = Intent(fragment.context, QuabetraActivity::class.java)
                    intent.putExtra("classname", ProfileFragment::class.java.name)
                    intent.putExtra("player-name", member.userName)
                    intent.putExtra("userid", member.userId)
                    intent.putExtra("groupid", Utils.getMyGroupid())
                    startFragmentActivity(fragment, intent)
                }
            }
        }

        private fun startFragmentActivity(fragment: Fragment, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns without starting anything.
            if (intent == null) return
            fragment.startActivity(intent)
        }
    }
}
