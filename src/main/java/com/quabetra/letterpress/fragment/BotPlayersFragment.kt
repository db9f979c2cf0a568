/*
 * Shows a list of bot opponents and starts a match against the one the user taps. onCreateView
 * inflates the phone or tablet layout, wires the close button, attaches an ItemsAdapter to the
 * list and fetches the bots, with the request's start and finish callbacks showing and hiding the
 * spinner. A row tap reads the row view's tag as a ListItem and passes its userId to startGame.
 * startGame builds a 25-letter board on an IO coroutine and sends a CreateMatch request; on
 * success it returns the new match id to the calling activity as its result and closes it. The
 * adapter puts a help text row first, followed by the bot rows.
 */
package com.quabetra.letterpress.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.adapter.FavoriteItem
import com.quabetra.letterpress.adapter.ListItem
import com.quabetra.letterpress.adapter.SimpleItemsAdapter
import com.quabetra.letterpress.adapter.TextItem
import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.data.Player
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.game.LetterGenerator
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ShareHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.ListBots
import com.quabetra.letterpress.server.ListFavorites
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.widget.ListViewEx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BotPlayersFragment : AbsBaseFragment() {

    /**
     * Assigned in onCreateView before the bot fetch starts, so the fetch callback can use it.
     */
    private lateinit var mAdapter: ItemsAdapter

    override fun getLogTag(): String = "BotPlayersFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both layouts must contain the title, close_button and list_view ids, because the
        // findViewById results below are used without null checks.
        rootView = inflater.inflate(if (Utils.isTablet) R.layout.activity_player_picker_tablet else R.layout.activity_player_picker, container, false)
        applyTheme()

        // set theme colors
        val titleView = rootView.findViewById<TextView>(R.id.title)
        titleView.typeface = FontHelper.light
        titleView.setText(R.string.player_picker_title)
        val closeButton = rootView.findViewById<ImageView>(R.id.close_button)
        closeButton.setColorFilter(ThemeHelper.accentColor)
        closeButton.setOnClickListener { v -> onCloseClicked(v) }

        mAdapter = ItemsAdapter()
        val listView = rootView.findViewById<ListViewEx>(R.id.list_view)
        // The list draws no dividers and no background of its own.
        listView.setCacheColorHint(0)
        listView.setDividerHeight(0)
        listView.setBackground(null)
        listView.setAdapter(mAdapter)
        listView.setOnItemClickListener { adapterView, view, i, l ->
            val item = view.tag as ListItem
            // The !! throws if the tapped row's userId is null.
            startGame(item.userId!!)
        }
        bindListScroll(listView)

        // The bot list is handled in onRequestFinished, and only a successful result, cast to
        // ListBots, replaces the adapter items.
        ListFavorites.fetchBots(object : HttpRequestListener {
            override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                // Runs whether or not the request succeeded. On failure the adapter keeps only
                // what its init call added: the help row with no bots.
                hideSpinner()
                if (request.isSuccessful) {
                    mAdapter.updateItems((request as ListBots).bots)
                }
            }

            override fun onRequestStarted(request: ServerBase) {
                showSpinner()
            }
        })

        return rootView
    }

    private fun onCloseClicked(v: View) {
        // Null once the fragment is detached, in which case the tap does nothing.
        val activity = activity
        if (activity != null) {
            QuabetraApp.soundHelper.playClick()
            activity.finish()
            activity.overridePendingTransition(R.anim.slide_none, R.anim.slide_out_down)
            QuabetraApp.soundHelper.playSound(R.raw.close_screen)
        }
    }

    /**
     * Creates a match against the given user. The spinner stays up until the CreateMatch request
     * finishes.
     */
    private fun startGame(userId: String) {
        showSpinner()
        // The coroutine is tied to the fragment's lifecycleScope and runs on Dispatchers.IO, so
        // letter generation, JSON building and req.run() all happen off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val letters = IntArray(25)
            LetterGenerator.generateLetters(letters, 25)
            val data = ServerData(letters)
            val serverLetters = data.getLetters()
            val serverData = data.toJson()
            // Either !! throws inside the coroutine if ServerData produces no letters or no JSON,
            // and then no request is sent.
            val req = CreateMatch(serverLetters!!, serverData!!, userId, object : SimpleHttpListener() {
                override fun onRequestFinished(request: ServerBase, completionCode: Int) {
                    hideSpinner()
                    if (request.isSuccessful) {
                        // If the fragment was detached before the response arrived, the match id
                        // is not passed back.
                        val activity = activity
                        if (activity != null) {
                            val createMatch = request as CreateMatch
                            // return results in intent
                            val intent = Intent("com.quabetra.letterpress.start_new_game")
                            // The caller receives RESULT_OK and the new match id under the
                            // "matchid" extra.
                            intent.putExtra("matchid", createMatch.matchId)
                            activity.setResult(Activity.RESULT_OK, intent)
                            activity.finish()
                            activity.overridePendingTransition(R.anim.slide_none, R.anim.slide_out_down)
                            QuabetraApp.logEvent("gameStart", null)
                        }
                    }
                }
            })
            req.run()
        }
    }

    /**
     * Inner class so the share span can reach the fragment's activity.
     */
    inner class ItemsAdapter : SimpleItemsAdapter() {

        init {
            // Shows the help row right away, before the bot fetch returns.
            updateItems(ArrayList())
        }

        /**
         * Rebuilds the whole list each call: it clears items, adds the help text, then adds the
         * bots, and finally notifies the list.
         */
        fun updateItems(bots: List<Player>) {
            items.clear()
            try {
                val clickableSpan = object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        ShareHelper.showShareDialog(activity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ThemeHelper.highlightColor
                    }
                }

                val str = SpannableStringBuilder()
                        .append("Tap any Bot to start a match or tap ")
                // The prefix is 36 characters, so the bold, colored "i" spans offsets 36 to 37.
                var start = str.length
                var boldSpan = StyleSpan(Typeface.BOLD)
                var colorSpan = ForegroundColorSpan(ThemeHelper.highlightColor)
                str.append("i")
                str
                        .setSpan(colorSpan, start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                str.setSpan(boldSpan, start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                str.append(" to access a profile.  Tap ")
                start = str.length
                // New span objects are needed here. Setting a span instance that is already
                // attached to the same Spannable moves it instead of adding a second copy.
                boldSpan = StyleSpan(Typeface.BOLD)
                colorSpan = ForegroundColorSpan(ThemeHelper.highlightColor)
                str.append("here")
                str
                        .setSpan(colorSpan, start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // Since "here" is 4 characters, str.length - 4 equals start, so the clickable
                // range matches the colored word exactly.
                str.setSpan(clickableSpan, str.length - 4, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                str.setSpan(boldSpan, start, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                str.append(" to tell a friend about Letterpress.")
                items.add(TextItem(str).setHorizontalMargins(16, 16).setPadding(16, 16))

            } catch (t: Throwable) {
                // If building the help text fails, it is logged and that row is left out, but the
                // bot rows below are still added.
                Debugging.e(t)
            }

            // index advances only for FavoriteObject players, so colors alternate across the rows
            // actually shown: the first is highlight, the second secondary, the third highlight.
            // Players of any other type are skipped.
            var index = 0
            for (player in bots) {
                if (player is FavoriteObject) {
                    items.add(FavoriteItem(player, if (index++ % 2 == 0) ThemeHelper.highlightColor else ThemeHelper.secondaryColor))
                }
            }
            notifyDataSetChanged()
        }
    }
}
