/*
 * Shows a dialog-style screen that lists recent players and invites one of them to the user's
 * group when tapped. onCreateView inflates the layout and shows the intro text at once through
 * setPlayers(null). It then loads the recent players for the group from Utils.getMyGroupid() and
 * fills the adapter when that request succeeds. A tap reaches onPlayerClicked through the
 * RecentPlayer callback and goes to sendInvite. On success sendInvite drops that row and shows a
 * bolded confirmation; on failure it shows a message or offers a retry. Both server listeners
 * check that the fragment is still attached before touching views or resources.
 */
package com.quabetra.letterpress.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.adapter.RecentPlayer
import com.quabetra.letterpress.adapter.SimpleRecyclerAdapter
import com.quabetra.letterpress.adapter.TextItem
import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.RunnableHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.InviteGroupMember
import com.quabetra.letterpress.server.ListRecentPlayers
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.widget.RecyclerViewEx

class AddRecentPlayerFragment : AbsBaseFragment(), RecentPlayer.RecentPlayerCallback {

    /**
     * Created with the fragment rather than with its view, so it outlives view recreation;
     * setPlayers clears the items every time, so a reload never duplicates rows.
     */
    private val adapter = RecentPlayerAdapter()

    /**
     * Builds an InviteGroupMember request for this player and the current group id, passing true
     * as its third argument, with a listener that drives the spinner and the outcome UI; a retry
     * calls this method again with the same player, which creates a fresh request and listener.
     */
    private fun sendInvite(player: FavoriteObject) {
        val userId = player.userId
        val groupId = Utils.getMyGroupid()
        val listener: HttpRequestListener = object : SimpleHttpListener() {
            override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                // A reply can arrive after the fragment has left its activity; without this check,
                // resources and getString would throw, so a late result is silently dropped.
                if (this@AddRecentPlayerFragment.activity != null && isAdded) {
                    try {
                        hideSpinner()
                        if (request.isSuccessful()) {
                            QuabetraApp.logEvent("groupInviteRecommended", null)
                            // The invited player's row disappears, so that player is no longer
                            // offered in this list.
                            adapter.removePlayer(player)
                            val inviteMessage =
                                this@AddRecentPlayerFragment.resources.getString(R.string.invite_group_member_message)
                            val groupName = Utils.getMyGroupname()
                            // {group} is replaced before {name} is searched for, so the index
                            // found below already accounts for the group name's length.
                            val msg =
                                inviteMessage.replace("{group}", groupName)
                            val nameMarkerIndex = msg.indexOf("{name}")
                            // The invited player's name replaces the {name} marker in bold
                            val spannable = SpannableStringBuilder()
                            // Example: msg is "Owls: add {name}?" and the name is "Ann", so
                            // nameMarkerIndex is 10 and the prefix is "Owls: add ". The name is
                            // bolded over 10..13, and the suffix, taken from index 16, is "?".
                            val prefix = msg.substring(0, nameMarkerIndex)
                            spannable.append(prefix)
                            spannable.append(player.userName)
                            // At this point the builder holds only the prefix, whose length equals
                            // nameMarkerIndex, so the span covers exactly the appended name.
                            spannable.setSpan(
                                StyleSpan(Typeface.BOLD),
                                nameMarkerIndex,
                                nameMarkerIndex + player.userName.length,
                                0
                            )
                            val suffix = msg.substring(nameMarkerIndex + "{name}".length)
                            spannable.append(suffix)
                            showInfoText(spannable)
                        } else {
                            // Response code 114 gets the fixed max-reached text with only a cancel
                            // button and no retry; every other failure shows the server's own
                            // error message.
                            if (request.getResponseCode() == 114) {
                                showMessage(
                                    getString(R.string.invite_failed),
                                    getString(R.string.join_group_max_reached),
                                    getString(R.string.cancel),
                                    null
                                )
                            } else {
                                // Only button1, the retry button, resends the invite; any other
                                // button does nothing further here.
                                showMessageDialog(
                                    this@AddRecentPlayerFragment.getString(R.string.invite_failed),
                                    request.getErrorMessage(),
                                    this@AddRecentPlayerFragment.getString(R.string.retry),
                                    this@AddRecentPlayerFragment.getString(R.string.cancel),
                                    { which ->
                                        if (which == R.id.button1) {
                                            sendInvite(player)
                                        }
                                    }
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Errors while building the message or dialogs are logged and not
                        // rethrown, so they do not escape the request callback.
                        Debugging.e(e)
                    }
                }
            }

            // Runs once when the invite request starts.
            override fun onRequestStarted(request: ServerBase) {
                showSpinner()
            }
        }
        val request = InviteGroupMember(
            userId,
            groupId,
            true,
            listener
        )
        // The outcome is handled only by the listener above; nothing here waits for the request to
        // finish.
        RunnableHelper.runInScope(request)
    }

    override fun onPlayerClicked(player: FavoriteObject) {
        sendInvite(player)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Large screens get the popup layout and all others get the dialog layout; both must
        // contain the title, close and grid views, which are looked up below without null checks.
        rootView = inflater.inflate(
            if (Utils.isLargeScreen()) {
                R.layout.activity_common_popup
            } else {
                R.layout.activity_common_dialog
            }, container, false
        )
        applyTheme()
        val titleView = rootView.findViewById<TextView>(R.id.title)
        titleView.setTypeface(FontHelper.getLight())
        titleView.setTextColor(ThemeHelper.accentColor)
        titleView.text = getString(R.string.recent_players_title)
        val closeButton = rootView.findViewById<ImageView>(R.id.close)
        // Finishes the hosting activity with a fade; overridePendingTransition is called right
        // after finish so that it applies to that exit.
        closeButton.setOnClickListener {
            QuabetraApp.soundHelper.playClick()
            val activity = activity
            if (activity != null) {
                activity.finish()
                activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                QuabetraApp.soundHelper.playSound(R.raw.close_fullscreen)
            }
        }
        val grid = rootView.findViewById<RecyclerViewEx>(R.id.grid)
        grid.setAdapter(adapter)
        // Shows only the intro row until the recent players arrive.
        adapter.setPlayers(
            null
        )
        val groupId = Utils.getMyGroupid()
        ListRecentPlayers.loadRecentPlayers(
            groupId,
            object : HttpRequestListener {
                override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                    if (this@AddRecentPlayerFragment.activity != null && isAdded) {
                        // hideProgress pairs with showProgress from onRequestStarted below; the
                        // invite path uses the separate spinner helpers.
                        hideProgress()
                        if (request.isSuccessful()) {
                            // The finished request is the ListRecentPlayers object itself, so its
                            // players are read straight from it; on failure the intro-only list
                            // stays.
                            val recentPlayers = request as ListRecentPlayers
                            adapter.setPlayers(recentPlayers.players)
                        } else {
                            showRequestError(request, completionCode, null)
                        }
                    } else {
                        // When the fragment is detached, nothing on screen changes; only this log
                        // line is written.
                        Debugging.log(
                            getLogTag(),
                            "activity == null || !isAdded)"
                        )
                    }
                }

                override fun onRequestStarted(request: ServerBase) {
                    showProgress()
                }
            }
        )
        bindRecyclerScroll(grid)
        return rootView
    }

    override fun getLogTag(): String {
        return "AddRecentPlayer"
    }

    private inner class RecentPlayerAdapter :
        SimpleRecyclerAdapter({ }) {
        // Scans in order for the first RecentPlayer that isSamePlayer with the given one and
        // removes only that row. Index 0 holds the intro text, so players start at index 1. If no
        // row matches, nothing changes.
        fun removePlayer(player: FavoriteObject) {
            var i = 0
            val size = items.size
            while (i < size) {
                val item = items[i]
                if (item is RecentPlayer && item.isSamePlayer(player)) {
                    items.removeAt(i)
                    notifyItemRemoved(i)
                    // Stopping here is required: size was read before the removal, so continuing
                    // would index past the shortened list.
                    break
                }
                ++i
            }
        }

        // Rebuilds the whole list, with the intro text first and then one row per player in the
        // given order; null gives the intro alone.
        fun setPlayers(players: List<FavoriteObject>?) {
            items.clear()
            items.add(
                TextItem(getString(R.string.recent_players_intro))
                    .setPadding(16, 16)
                    .setHorizontalMargins(24, 24)
                    .withTextSize(16)
            )
            if (players != null) {
                var i = 0
                val iterator = players.iterator()
                while (iterator.hasNext()) {
                    val player = iterator.next()
                    val recentPlayer = RecentPlayer(
                        player,
                        if (++i % 2 == 0) ThemeHelper.highlightColor else ThemeHelper.secondaryColor,
                        this@AddRecentPlayerFragment
                    )
                    items.add(recentPlayer)
                }
            }
            // A full refresh is used because every row may have changed.
            notifyDataSetChanged()
        }
    }
}
