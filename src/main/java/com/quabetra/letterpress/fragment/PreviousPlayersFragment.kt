/*
 * Shows a list of recent opponents and starts a new match with the one the user taps. onCreateView
 * inflates a phone or tablet layout and fills the list with only a share message. It then fetches
 * the player history and refills the adapter with the opponents when that request succeeds.
 * Tapping an opponent row generates a board on the IO dispatcher and creates the match on the
 * server. On success, the new match id goes back to the calling activity as its result before that
 * activity finishes.
 */
package com.quabetra.letterpress.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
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
import com.quabetra.letterpress.adapter.SimpleRecyclerAdapter
import com.quabetra.letterpress.adapter.TextItem
import com.quabetra.letterpress.data.FavoriteObject
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.game.LetterGenerator
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ShareHelper
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.PlayerHistory
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.widget.RecyclerViewEx

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PreviousPlayersFragment : AbsBaseFragment() {
    /**
     * The adapter is an inner class created with the fragment, so it can read string resources and
     * route row clicks to onItemClicked; this one instance is refilled by each update.
     */
    private val adapter = ItemsAdapter()

    override fun getLogTag(): String = "PreviousPlayers"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tablets get their own contact chooser layout; both layouts must provide the title, close
        // and recycler_view ids used below.
        val layoutId = if (Utils.isTablet()) R.layout.dialog_contact_chooser_tablet else R.layout.dialog_contact_chooser
        rootView = inflater.inflate(layoutId, container, false)
        applyTheme()

        // Title
        rootView.findViewById<TextView>(R.id.title).apply {
            typeface = FontHelper.getLight()
            setTextColor(ThemeHelper.accentColor)
            text = getString(R.string.title_recent_players)
        }

        // Close button
        rootView.findViewById<ImageView>(R.id.close).setOnClickListener { onCloseClicked() }

        // Recycler view
        val recyclerView = rootView.findViewById<RecyclerViewEx>(R.id.recycler_view)
        recyclerView.adapter = adapter

        // Fetch previous players
        adapter.update(null)
        PlayerHistory.fetch(object: HttpRequestListener {
            // Results arrive here on success too; request.isSuccessful decides between filling the list
            // and showing the error. onRequestStarted only refreshes activity state.
            override fun onRequestFinished(request: ServerBase, statusCode: Int) {
                // The response can arrive after the fragment has been detached, in which case the
                // result is dropped and neither the progress indicator nor the list is touched.
                if (activity == null || !isAdded) {
                    Debugging.log(logTag, "activity == null || !isAdded)")
                    return
                }
                hideProgress()
                if (request.isSuccessful) {
                    val playerHistory = request as PlayerHistory
                    adapter.update(playerHistory.getOpponents())
                } else {
                    showRequestError(request, statusCode, null)
                }
            }

            override fun onRequestStarted(request: ServerBase) {
                showProgress()
            }
        })
        bindRecyclerScroll(recyclerView)
        return rootView
    }

    inner class ItemsAdapter : SimpleRecyclerAdapter({ view -> onItemClicked(view) }) {

        // Rebuilds the whole list: the share message row first, then one row per opponent, and a
        // null list leaves only the message row. The message_to_share string must contain "{i}"
        // followed later by "{here}", since both indexOf results are used as substring bounds.
        fun update(opponents: List<FavoriteObject?>?) {
            // Create item for message
            val text = SpannableStringBuilder()
            val message = getString(R.string.message_to_share)
            var spanStart: Int

            // i character
            val iIndex = message.indexOf("{i}")
            var rest = message.substring(0, iIndex)
            text.append(rest)
            // Skips the three characters of "{i}", and the rest is searched for "{here}" next. For
            // "Tap {i} to see {here}.", the built text becomes "Tap i to see here." with "i" at
            // index 4 and "here" at index 13.
            rest = message.substring(iIndex + 3)
            spanStart = text.length
            text.append("i")
            text.setSpan(ForegroundColorSpan(ThemeHelper.highlightColor), spanStart, spanStart + 1, 0)
            text.setSpan(StyleSpan(Typeface.BOLD), spanStart, spanStart + 1, 0)

            // here
            val hereIndex = rest.indexOf("{here}")
            var part = rest.substring(0, hereIndex)
            text.append(part)
            spanStart = text.length
            text.append("here")
            text.setSpan(object: ClickableSpan() {
                override fun onClick(widget: View) {
                    // Show share dialog
                    ShareHelper.showShareDialog(activity)

                    // Log event
                    QuabetraApp.logEvent("sharedAppFromFavs", null)
                }

                // Sets only the color, so the link is drawn without the underline that
                // ClickableSpan's default drawing adds.
                override fun updateDrawState(drawState: TextPaint) {
                    drawState.color = ThemeHelper.highlightColor
                }
            }, spanStart, spanStart + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Six characters skip "{here}" before the tail of the message is appended.
            part = rest.substring(hereIndex + 6)
            text.append(part)
            var number = 0
            mItems.clear()
            var item: ListItem = TextItem(text).setPadding(16, 16).setHorizontalMargins(24, 24).withTextSize(16)
            mItems.add(item)
            if (opponents != null) {
                for (opponent in opponents) {
                    // number is pre-incremented, so rows alternate starting with the secondary
                    // color: the first opponent (1) gets secondaryColor and the second (2) gets
                    // highlightColor.
                    item = FavoriteItem(opponent,
                        if (++number % 2 == 0) ThemeHelper.highlightColor else ThemeHelper.secondaryColor)
                    mItems.add(item)
                }
            }
            notifyDataSetChanged()
        }
    }

    private fun onItemClicked(view: View?) {
        val tag = view?.tag
        // Only opponent rows start a game; the message row and any view without a FavoriteItem tag
        // are ignored.
        if (tag is FavoriteItem) {
            startGame(tag.userId)
        }
    }

    private fun startGame(userId: String) {
        showSpinner()
        // Letter generation and the match request run on the IO dispatcher rather than on the main
        // thread.
        lifecycleScope.launch(Dispatchers.IO) {
            // Create game data
            val letters = IntArray(25)
            LetterGenerator.generateLetters(letters, letters.size)
            val data = ServerData(letters)
            val boardLetters = data.letters!!
            val jsonData = data.toJson()!!

            // Create game on server
            CreateMatch(boardLetters, jsonData, userId, object : SimpleHttpListener() {
                override fun onRequestFinished(request: ServerBase, statusCode: Int) {
                    // The spinner is hidden whatever the outcome; a failed request does nothing
                    // more, so the user stays on this screen.
                    hideSpinner()
                    if (request.isSuccessful) {
                        val createMatch = request as CreateMatch
                        // The caller receives the new match id under "matchid" with RESULT_OK, and
                        // this activity then closes with a fade.
                        val intentResult = Intent("com.quabetra.letterpress.start_new_game").apply {
                            putExtra("matchid", createMatch.matchId)
                        }
                        val activity = requireActivity()
                        activity.setResult(Activity.RESULT_OK, intentResult)
                        activity.finish()
                        requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        QuabetraApp.playSound(R.raw.bg_next_button)

                        // Log event
                        QuabetraApp.logEvent("gameStart", null)
                    }
                }
            }).run()
        }
    }

    private fun onCloseClicked() {
        // Closing stops any playing sound, finishes the host activity with a fade and plays the
        // button sound.
        QuabetraApp.stopSound()
        val activity = requireActivity()
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        QuabetraApp.playSound(R.raw.bg_next_button)
    }
}
