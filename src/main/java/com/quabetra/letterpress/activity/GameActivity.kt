/*
 * Runs one match of a two-player word game on a 5x5 tile board, where the player gathers tiles
 * into a word by tapping or dragging and a server request submits each turn. onCreate loads the
 * match from the game cache and places a scaled mini board; waitForLayout, applyTransition and
 * runEnterAnimation then grow it into place before the real board is built and the startup popups
 * appear. Words pass local checks before submission, after which the scores animate and the tiles
 * lock. The game, wordContainer and the turnSubmitting flag are shared by the board listener,
 * server callbacks, broadcasts and onResume, which refetches the match and refreshes a changed
 * board.
 */
package com.quabetra.letterpress.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.AbsoluteLayout
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.safedk.android.utils.Logger
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.data.PlayedWord
import com.quabetra.letterpress.databinding.ActivityGameBinding
import com.quabetra.letterpress.databinding.ViewPlayerItemBinding
import com.quabetra.letterpress.fragment.BadWordsFragment
import com.quabetra.letterpress.fragment.DefinitionFragment
import com.quabetra.letterpress.fragment.FeedbackFragment
import com.quabetra.letterpress.fragment.GameAbandonedPopup
import com.quabetra.letterpress.fragment.GameMenuPopup
import com.quabetra.letterpress.fragment.GameOverPopup
import com.quabetra.letterpress.fragment.Message
import com.quabetra.letterpress.fragment.ProfileFragment
import com.quabetra.letterpress.helper.AdsHelper
import com.quabetra.letterpress.helper.AnimationUtils
import com.quabetra.letterpress.helper.CustomTypefaceSpan
import com.quabetra.letterpress.helper.DictionaryHelper
import com.quabetra.letterpress.helper.EmailIntentBuilder
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ImageHelper
import com.quabetra.letterpress.helper.SimpleAnimationListener
import com.quabetra.letterpress.helper.SimpleAnimatorListener
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.CheckWord
import com.quabetra.letterpress.server.HttpRequestListener
import com.quabetra.letterpress.server.MatchDetail
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.server.SubmitTurn
import com.quabetra.letterpress.widget.GameBoard
import com.quabetra.letterpress.widget.Letter
import com.quabetra.letterpress.widget.MiniBoard
import com.quabetra.letterpress.widget.Placeholder
import com.quabetra.letterpress.widget.UnreadChatIcon
import com.quabetra.letterpress.widget.WordContainer
import com.zys.brokenview.BrokenCallback
import com.zys.brokenview.BrokenConfig
import com.zys.brokenview.BrokenView
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hooks into the base activity by overriding getLogTag, exitWithTransition, addActions,
 * handleBroadcast, applyThemeBackground and leaveScreen, so exit requests, broadcasts and theming
 * reach this screen through those overrides.
 */
class GameActivity : AbsBaseActivity() {

    /**
     * Inflated in onCreate before setContentView; the board, header, title bar, status text and
     * bottom panel all hang off this binding, and because it is lateinit, touching it before
     * onCreate throws.
     */
    private lateinit var gameBinding: ActivityGameBinding
    /**
     * The two avatar views are inflated separately and added to gameBoard with addViewAt rather
     * than coming from the activity layout, so their positions are set and animated by hand.
     * Player 1 sits on the left and is bound to participant 0; player 2 is bound to participant 1.
     */
    private lateinit var player1Binding: ViewPlayerItemBinding
    private lateinit var player2Binding: ViewPlayerItemBinding

    /**
     * Replaced in onCreate by the cached match and by an accepted rematch; server updates go
     * through game.updateFrom instead, so the same object is kept.
     */
    var game = Game()
    /**
     * Holds the selected letters in play order; getWord gives the word and getLetters the views
     * sent with a turn. Changes to it are mirrored into game through addLetterSelection and
     * undoLetterSelection.
     */
    val wordContainer = WordContainer()

    /**
     * Non-zero only when a match_updated broadcast arrived before a current user existed; onResume
     * acts on it once the match details are fetched and then sets it back to 0.
     */
    private var pendingNotificationType = 0
    /**
     * True until the first onResume that gets match details. That resume calls handleExitRequest
     * once, so a finished or abandoned game shows its end state on opening but not on later
     * resumes.
     */
    private var refreshOnResume = true
    /**
     * Set when a turn or pass is sent. The failure, game-over and no-match branches reset it here;
     * the branch that animates the score delta leaves it set, and setSubmitting in the companion
     * can change it from outside. While it is set, clearSelectionOrExit does nothing.
     */
    private var turnSubmitting = false
    /**
     * True from the start of handleYourTurnAction until its delayed coroutine has shown the turn
     * message; taps on the score text are ignored meanwhile, so the selection is not cleared
     * during the update.
     */
    private var animatingYourTurn = false

    /**
     * Attached to the window in onCreate; breakMiniBoard asks it for the shatter animator, and its
     * callback removes the falling view and opens the game-over popup.
     */
    private lateinit var brokenView: BrokenView
    /**
     * The scaled copy of the board used for the enter and exit transitions.
     * setupSharedContentTransition creates it on first use and reuses it later; it is null until
     * then, and waitForLayout then has nothing to wait for.
     */
    private var miniBoard: MiniBoard? = null

    /**
     * Unread-chat badges beside the avatars, null when absent. The right one is for participant 0
     * and the left one for participant 1, each shown only while that participant is the local
     * player.
     */
    private var leftChatIcon: UnreadChatIcon? = null
    private var rightChatIcon: UnreadChatIcon? = null

    /**
     * Set once the chat screen starts and cleared in onResume; handleChatMessage adds no badges
     * while it is set.
     */
    private var chatOpened = false

    /**
     * Created in onCreate but added to gameBoard only by the Initial adjustment, so the other
     * directions expect that to have run.
     */
    lateinit var turnIndicator: ImageView

    /**
     * Set from game.getPlayerColor in onCreate. Index 0 colors the left avatar, the left score
     * delta and the even-numbered played words; index 1 colors the right side.
     */
    private var player1Color = 0
    private var player2Color = 0

    /**
     * Avatar edge length in dp (60, 80 or 110, chosen by screen width), converted with dpToPx
     * wherever a position is computed.
     */
    private var avatarSize = 0

    /**
     * Geometry of the source view, taken from the intent's "info" bundle under the keys x, y,
     * width and height; when that bundle is absent an empty one is used, so every value reads 0.
     */
    private lateinit var transitionStartValues: Bundle
    /**
     * Filled by writeSize and writePosition from the mini board after its first layout; both
     * transitions compare these values with the start values.
     */
    private val transitionEndValues = Bundle()

    /**
     * Registered as a field initializer because the activity result API requires registration
     * before the activity is started. onBadWordsSettingsSelected launches the settings screen
     * through it, and a RESULT_OK reply refreshes the word highlight and the scores.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> onSettingsResult(this, result) }

    /**
     * Returns the top-left corner of a square board of the given width, matching where
     * buildLetterBoard puts its top row: the bottom row starts one cell above boardHeight, and
     * four more cells are climbed from there. Example: a width of 1000 px and a boardHeight of
     * 1800 on a phone give cellSize 200, y 1600 and the point (0, 800). From 500 dp wide, x
     * centers the board.
     */
    private fun computeBoardPoint(width: Float): Point {
        val cellSize = (width / 5).toInt()
        val height = boardHeight
        var y = height - cellSize

        if (Utils.getScreenWidthDp() >= 800 || Utils.getScreenWidthDp() >= 700) {
            if (!Utils.isLandscape()) {
                // At 700 dp wide or more, portrait lifts the board by 40 dp and landscape starts
                // two cells up, the same offsets that buildLetterBoard applies.
                y -= Utils.dpToPx(40.0)
            } else {
                y = height - cellSize * 2
            }
        }

        var x = 0
        if (Utils.getScreenWidthDp() >= 500) {
            x = (screenWidth() - width).toInt() / 2
        }
        return Point(x, y - cellSize * 4)
    }

    /**
     * Passes the menu its options under fixed bundle keys. groupName is added only for a real
     * group, and any failure while building or showing the dialog is logged, in which case no menu
     * appears.
     */
    private fun showGameMenuPopup() {
        val popup = GameMenuPopup { id -> onGameMenuItemSelected(this, id) }
        try {
            val bundle = Bundle().apply {
                putBoolean("waitingforturn", !game.isMyTurn())
                putBoolean("candecline", game.canDecline())
                putBoolean("playstarted", game.getPlayedWordCount() > 0)
                putString("playername", game.opponentName)
                putBoolean("gameover", game.isFinished)
                if (hasGroup(game.groupId)) {
                    putString("groupName", GroupCache.getGroup(game.groupId).name)
                }
                putParcelable("yourLastWord", game.getMyLastWord())
                putParcelable("opponentLastWord", game.getOpponentLastWord())
            }
            popup.arguments = bundle
            showDialog(popup)
        } catch (e: Exception) {
            Debugging.logException(e)
        }
    }

    /**
     * Uses the same width table as buildLetterBoard: tablets get a fixed dp size chosen by width
     * band and orientation, and smaller screens get the full screen width. Example: 720 dp wide in
     * landscape gives 550 dp.
     */
    private fun getBoardSize(): Float {
        val width = screenWidth().toFloat()
        return when {
            Utils.getScreenWidthDp() >= 800 -> if (Utils.isLandscape()) Utils.dpToPx(650.0).toFloat() else Utils.dpToPx(500.0).toFloat()
            Utils.getScreenWidthDp() >= 700 -> if (Utils.isLandscape()) Utils.dpToPx(550.0).toFloat() else Utils.dpToPx(450.0).toFloat()
            Utils.getScreenWidthDp() >= 600 -> if (Utils.isLandscape()) Utils.dpToPx(500.0).toFloat() else Utils.dpToPx(400.0).toFloat()
            else -> width
        }
    }

    /**
     * Lists every played word as a tappable span. Turns alternate between the players, so the
     * parity of the index picks the color: indexes 0, 2 and 4 take player1Color. A tap plays a
     * click, logs the lookup and fetches the definition through handleWordLookup.
     */
    private fun showPlayedWordsPopup() {
        val formattedMessage = SpannableStringBuilder().apply {
            append("Tap any word for a definition.\n")
            val size = game.getPlayedWordCount()
            if (size > 0) {
                for (i in 0 until size) {
                    game.getPlayedWord(i)?.let { playedWord ->
                        val upper = playedWord.uppercase(Locale.ENGLISH)
                        if (i > 0) {
                            append(", ")
                        }
                        val start = length
                        append(upper)

                        // Notice the use of i as an even/odd player check.
                        val playerColor = if (i % 2 == 0) player1Color else player2Color
                        // Overriding updateDrawState without calling super replaces
                        // ClickableSpan's default link color and underline, so the word keeps only
                        // its player color.
                        val clickable = object : ClickableSpan() {
                            override fun onClick(textView: View) {
                                QuabetraApp.soundHelper.playClick()
                                QuabetraApp.logEvent("wordLookup", null)
                                handleWordLookup(upper)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                ds.color = playerColor
                            }
                        }
                        setSpan(clickable, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                // The closing period is added only when at least one word was played.
                append(".")
            }
        }

        // Exactly one played word uses the singular string; any other count, zero included, fills
        // {count} in the plural string.
        val title = if (game.getPlayedWordCount() == 1) {
            getString(R.string.word_played_count_1)
        } else {
            val wordPlayedCountN = getString(R.string.word_played_count_n)
            wordPlayedCountN.replace("{count}", game.getPlayedWordCount().toString())
        }
        val buttonTitle = getString(R.string.button_ok)
        showMessage(title, formattedMessage, buttonTitle, null)
    }

    /**
     * The popup gets the color of the player whose turn it is. It is made non-cancelable only for
     * an in-progress game on the local player's turn; otherwise the cancelable key is left out.
     */
    private fun showGameOverPopup() {
        val popup = GameOverPopup { id -> onGameOverPopupSelected(this, id) }
        try {
            val bundle = Bundle().apply {
                putString("playername", game.opponentName)
                putString("desc", game.getDescription(true))
                putString("lastword", game.getLastWord())
                if (hasGroup(game.groupId)) {
                    putString("groupName", GroupCache.getGroup(game.groupId).name)
                }

                val playerIndex = game.getCurrentPlayerIndex()
                val playerColor = if (playerIndex == 0) player1Color else player2Color
                putInt("color", playerColor)
                if (game.isInProgress && game.isMyTurn()) {
                    putBoolean("cancelable", false)
                }
            }
            popup.arguments = bundle
            showDialog(popup)
        } catch (e: Exception) {
            Debugging.logException(e)
        }
    }

    /**
     * Callbacks from the board for taps and drags. Each change to the selection updates
     * wordContainer, then the game's selection, then calls refreshStateAndScore, so the header,
     * the highlight and the scores follow the word.
     */
    private val gameBoardListener = object : GameBoard.GameBoardListener {
        override fun onLetterTap(letter: Letter) {
            Log.d(getLogTag(), "mGameBoardListener.onAddLetter: $letter")
            // addLetter returns false when the container refuses the letter, and then the game's
            // selection is left alone.
            if (wordContainer.addLetter(letter)) {
                game.addLetterSelection(letter)
                refreshStateAndScore()
            }
        }

        override fun onLetterDrop(letter: Letter, xPos: Int, yPos: Int) {
            // swapPlaceholder returns the placeholder that the letter replaces, if there is one;
            // only that view is taken off the board.
            wordContainer.swapPlaceholder(letter)?.let { gameBinding.gameBoard.removeView(it) }
            refreshStateAndScore()
        }

        override fun canDrag(letter: Letter, xPos: Int, yPos: Int): Boolean {
            // Dragging is refused for finished games and for games where isInProgress is true, the
            // same states that keep the turn arrow hidden.
            return !game.isFinished && !game.isInProgress
        }

        override fun onDragStart(letter: Letter) {
            // Leave a placeholder where a marked letter was picked up.
            if (letter.isMarked) {
                // The placeholder copies the letter's tile and id, so a lookup by id finds it too.
                val placeholder = Placeholder(baseContext)
                placeholder.tile = letter.tile
                placeholder.id = letter.id
                gameBinding.gameBoard.addLetter(placeholder, 0, 0)
                wordContainer.setPlaceholder(placeholder)
            }
        }

        override fun onDragOver(letter: Letter, xPos: Int, yPos: Int) {
            // findDropIndex returns -1 when the dragged letter is over no slot, and then nothing
            // is inserted.
            val loc = wordContainer.findDropIndex(letter)

            // If a position was found that we can drop.
            if (loc != -1) {
                val placeholder = Placeholder(baseContext)
                placeholder.tile = letter.tile
                placeholder.id = letter.id
                gameBinding.gameBoard.addLetter(placeholder, 0, 0)
                wordContainer.insertLetter(loc, placeholder)
                // The letter shrinks to the container's letter width so that the word fits its
                // row.
                letter.resizeTo(wordContainer.getLetterWidth())
                game.addLetterSelection(letter)
                refreshStateAndScore()
            }
        }

        override fun isDropTarget(letter: Letter, xPos: Int, yPos: Int): Boolean {
            return wordContainer.isAboveContainer(letter)
        }

        override fun onDragOutside(letter: Letter) {
            if (wordContainer.isInWord(letter)) {
                // If we dragged out a placeholder, remove the letter and shift the rest over.
                val removedView = wordContainer.removeLetter(letter)
                // Only a removed placeholder is taken off the board and undone in the game's
                // selection.
                if (removedView is Placeholder) {
                    gameBinding.gameBoard.removeView(removedView)
                    game.undoLetterSelection(letter)
                    refreshStateAndScore()
                }
            }
        }

        override fun onLetterDismissed(letter: Letter) {
            Log.d(getLogTag(), "mGameBoardListener.onRemoveLetter: $letter")

            // The letter is removed from the container and undone in the game without the
            // placeholder check that onDragOutside makes.
            wordContainer.removeLetter(letter)
            game.undoLetterSelection(letter)
            refreshStateAndScore()
        }
    }

    /**
     * Runs the CheckWord request on a new thread. onRequestStarted shows progress. When the
     * request ends, an error is reported; otherwise a definition screen opens with the returned
     * word, root, definitions, source credit and related lookups as extras.
     */
    fun handleWordLookup(word: String) {
        Debugging.log(getLogTag(), "handleWordLookup(), word=$word")
        val dataLoader = CheckWord(word, true, object : HttpRequestListener {
            override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
                // A finishing activity skips the rest, hideProgress included.
                if (isFinishing) { // activity was destroyed
                    return
                }

                hideProgress()
                if (ps.hasError()) {
                    showRequestError(ps, completionCode, null)
                } else {
                    val result = ps as CheckWord
                    val intent = Intent(this@GameActivity, QuabetraActivity::class.java).apply {
                        putExtra("classname", DefinitionFragment::class.java.name)
                        putExtra("more-info-url", result.moreInfoUrl)
                        putExtra("played-word", result.word)
                        putExtra("powered-by", result.poweredBy)
                        putExtra("root-word", result.root)
                        putExtra("info", result.definitionInfo)
                        putExtra("explanation", result.explanation)
                        putExtra("other", result.otherLookups)
                    }
                    startActivityLogged(this@GameActivity, intent)
                }
            }

            override fun onRequestStarted(ps: ServerBase) {
                showProgress()
            }
        })
        Thread(dataLoader).start()
    }

    /**
     * Sets the word in bold inside the sentence. The second button has a title only when feedback
     * is enabled, and its press goes to onFeedbackEmailConfirmed, which sends mail only for
     * button2.
     */
    fun showNotInDictionaryPopup(word: String) {
        val sb = SpannableStringBuilder()
        sb.append("Sorry but \"")
        val start = sb.length
        sb.append(word)
        sb.setSpan(CustomTypefaceSpan("", FontHelper.bold()), start, sb.length, 0)
        sb.append("\" isn't in the Letterpress English dictionary.")
        val title = getString(R.string.not_in_dictionary_title)
        val negativeButton = if (Constants.feedbackEnabled) getString(R.string.button_send) else ""
        showMessageWithButtons(title, sb, getString(R.string.button_ok), negativeButton) { id: Int -> onFeedbackEmailConfirmed(this, word, id) }
    }

    /**
     * Treats a null id, an empty id and "0" all as no group.
     */
    private fun hasGroup(groupId: String?): Boolean = !TextUtils.isEmpty(groupId) && groupId != "0"

    // Provide a lighter version of the background color for the button.
    private fun createTranslucentBackground(colorInt: Int): Drawable {
        val red = Color.red(colorInt)
        val green = Color.green(colorInt)
        val blue = Color.blue(colorInt)
        // An alpha of 102 out of 255 is 40% opacity; the RGB channels stay the same.
        val alpha = 102
        val alphaColor = Color.argb(alpha, red, green, blue)
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // The 24 dp radius matches createButtonBackground, so both backgrounds have the same
        // rounded shape.
        val radius = Utils.dpToPx(24.0)
        drawable.cornerRadius = radius.toFloat()
        drawable.setColor(alphaColor)
        return drawable
    }

    /**
     * Built like showNotInDictionaryPopup, but with a single OK button and no follow-up action.
     */
    fun showProperNounPopup(word: String) {
        val sb = SpannableStringBuilder()
        sb.append("Sorry but \"")
        val start = sb.length
        sb.append(word)
        sb.setSpan(CustomTypefaceSpan("", FontHelper.bold()), start, sb.length, 0)
        sb.append("\" is a proper noun which is not playable in Letterpress and most word games.")
        val title = "No Proper Nouns"
        val buttonTitle = getString(R.string.button_ok)
        showMessage(title, sb, buttonTitle, null)
    }

    /**
     * Gives a solid color normally and the 40% translucent version while pressed. The pressed
     * state is added first because a StateListDrawable uses the first entry whose states match,
     * and the empty state set matches every state.
     */
    private fun createButtonBackground(color: Int): StateListDrawable {
        val buttonBg = StateListDrawable()
        val defaultState = GradientDrawable()
        defaultState.shape = GradientDrawable.RECTANGLE
        val radius = Utils.dpToPx(24.0)
        defaultState.cornerRadius = radius.toFloat()
        defaultState.setColor(color)
        val pressedState = createTranslucentBackground(color)
        buttonBg.addState(intArrayOf(android.R.attr.state_pressed), pressedState)
        buttonBg.addState(intArrayOf(), defaultState)
        return buttonBg
    }

    /**
     * Shows a short message bubble centered on pt inside layout1, fades it in, plays a swoosh and,
     * after 1000 ms, fades it out through hideToastMessage. Tapping the bubble runs
     * onClickRunnable. Any failure is logged and a garbage collection is requested.
     */
    private fun showMessagePopup(pt: Point, popupwidth: Int, message: CharSequence, onClickRunnable: Runnable?) {
        try {
            val inflater = LayoutInflater.from(this)
            val view = inflater.inflate(R.layout.popup_status_message, null)

            val textView = view.findViewById<TextView>(R.id.title_textview)
            textView.typeface = FontHelper.light()
            textView.text = message
            textView.setOnClickListener { runClickAction(onClickRunnable, it) }

            // Manually compute the required size since we're not actually showing it in a popup.
            val textWidth = popupwidth - Utils.dpToPx(32.0)
            // StaticLayout wraps the text with the TextView's own paint at the inner width, which
            // yields the height the text needs. Example: a 220 dp bubble wraps at 188 dp, and its
            // height is the wrapped text height plus 32 dp.
            val statusTextLayout = StaticLayout(message, textView.paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true)
            val w = View.MeasureSpec.makeMeasureSpec(popupwidth, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(statusTextLayout.height + Utils.dpToPx(32.0), View.MeasureSpec.EXACTLY)
            view.measure(w, h)

            val width = view.measuredWidth
            val height = view.measuredHeight
            // Half the measured size is taken off each side of pt so that the bubble is centered
            // on it.
            val x = pt.x - width / 2
            val y = pt.y - height / 2
            val lp = AbsoluteLayout.LayoutParams(width, height, x, y)

            val layout1 = findViewById<AbsoluteLayout>(R.id.layout1)
            layout1.addView(view, lp)
            Utils.fadeView(view, 0.0f, 1.0f, null)

            QuabetraApp.soundHelper.playSound(R.raw.swoosh)
            runDelayed(1000) { hideToastMessage(view, layout1) }

        } catch (ex: Throwable) {
            Debugging.logException(ex)
            System.gc()
        }
    }

    /**
     * Fades the bubble out; ToastAnimationEndListener receives the layout and the view to finish
     * with.
     */
    private fun hideToastMessage(view: View, layout: AbsoluteLayout) {
        Utils.animateAlpha(view, 1.0f, 0.0f, ToastAnimationEndListener(layout, view))
    }

    /**
     * Anchors the bubble at the horizontal center of v, 40 dp below its top. A played word is
     * named in bold and its tiles shake; otherwise the bubble says the turn was passed or, failing
     * that, shows only the username.
     */
    private fun showMyLastWordPopup(v: View) {
        val x = (v.x + v.width / 2).toInt()
        val y = (v.y + Utils.dpToPx(40.0)).toInt()
        val word = game.getMyLastWord()
        val myWord = word.word?.uppercase(Locale.ENGLISH)

        val popupWidth = Utils.dpToPx(220.0)
        if (!TextUtils.isEmpty(myWord)) {
            val message = SpannableStringBuilder().apply {
                append("You")
                setSpan(CustomTypefaceSpan("", FontHelper.bold()), 0, length, 0)
                append(" played ")
                val start = length
                append(myWord)
                setSpan(CustomTypefaceSpan("", FontHelper.bold()), start, length, 0)
            }
            showMessagePopup(Point(x, y), popupWidth, message, null)

            // Start the shaking sequence on the board itself.
            val selectedIds = game.getMyLastWord().getTileIds(game)
            // findLetterById may find no view for an id, and ?. skips that tile.
            for (id in selectedIds) {
                gameBinding.gameBoard.findLetterById(id)?.shake()
            }
        } else if (word.word.length > 0) {
            val message = SpannableStringBuilder().apply {
                append("You")
                setSpan(CustomTypefaceSpan("", FontHelper.bold()), 0, length, 0)
                append(" passed your turn")
            }
            showMessagePopup(Point(x, y), popupWidth, message, null)
        } else {
            val message = SpannableStringBuilder().apply {
                append(Utils.getUsername())
                setSpan(CustomTypefaceSpan("", FontHelper.bold()), 0, length, 0)
            }
            showMessagePopup(Point(x, y), popupWidth, message, null)
        }
    }

    /**
     * The view argument is not used, and a null runnable does nothing.
     */
    private fun runClickAction(runnable: Runnable?, view: View) {
        runnable?.run()
    }

    /**
     * Names the opponent and their last word, or says that they passed, and shakes that word's
     * tiles on the board. With chat enabled, the chat string is appended in angle brackets as a
     * link, and a tap opens chat and clears the badges; with chat disabled, a tap explains that
     * chat is unavailable.
     */
    private fun showOpponentLastWordPopup(v: View) {
        val x = (v.x + v.width / 2).toInt()
        val y = (v.y + Utils.dpToPx(40.0)).toInt()
        val word = game.getOpponentLastWord()
        val opponentWord = word.word?.uppercase(Locale.ENGLISH)

        val popupWidth = Utils.dpToPx(220.0)
        val message = SpannableStringBuilder().apply {
            // With an empty name the message starts directly with " played" or " passed their
            // turn".
            if (game.opponentName.isNotEmpty()) {
                append(game.opponentName)
                setSpan(CustomTypefaceSpan("", FontHelper.bold()), 0, length, 0)
            }

            if (!TextUtils.isEmpty(opponentWord)) {
                append(" played ")
                val start = length
                append(opponentWord)
                setSpan(CustomTypefaceSpan("", FontHelper.bold()), start, length, 0)

                // Start the shaking sequence on the board itself.
                if (word.word.isNotEmpty()) {
                    val selectedIds = word.getTileIds(game)
                    for (id in selectedIds) {
                        gameBinding.gameBoard.findLetterById(id)?.shake()
                    }
                }
            } else if (word.word.isNotEmpty())
                append(" passed their turn")
        }

        if (Preferences.isChatDisabled()) {
            showMessagePopup(Point(x, y), popupWidth, message) { showTurnInfoPopup(this@GameActivity) }
        } else {
            // Add a link that opens the chat.
            if (message.isNotEmpty()) {
                // The blank line is added only when text comes before the link, so a message with
                // no other text starts with the link.
                message.append("\n\n")
            }
            val start = message.length
            message.append("<").append(getString(R.string.chat)).append(">")
            message.setSpan(CustomTypefaceSpan("", FontHelper.thin()), start, message.length, 0)
            // The link is set in the thin font at a fixed 14 dp, whatever the bubble's own text
            // size.
            message.setSpan(AbsoluteSizeSpan(Utils.dpToPx(14.0)), start, message.length, 0)
            showMessagePopup(Point(x, y), popupWidth, message) { openChatAndClearIcons(this) }
        }
    }

    /**
     * Shows the chat-unavailable title with the turn-info message and a single OK button.
     */
    private fun showTurnInfoPopup(activity: GameActivity) {
        val title = activity.getString(R.string.chat_unavailable_title)
        val message = activity.getString(R.string.turninfo_message)
        val buttonTitle = activity.getString(R.string.button_ok)
        activity.showMessage(title, message, buttonTitle, null)
    }

    /**
     * Shows the points each participant gained this turn in a rounded panel: index 0 on the left
     * in player1Color and index 1 on the right. Non-negative values get a "+", so 0 shows as "+0"
     * and -3 as "-3". The panel slides in over 750 ms, stays for 1000 ms and slides out over 500
     * ms, after which UpdatedScoreAnimationListener receives promptShown.
     */
    private fun showScoreDelta(deltaLeft: Int, deltaRight: Int, promptShown: Boolean) {
        val b = gameBinding
        val bg = GradientDrawable()
        bg.shape = GradientDrawable.RECTANGLE
        bg.cornerRadius = Utils.dpToPx(12.0).toFloat()
        bg.setColor(ThemeHelper.panelColor)
        b.buttonRow.background = bg

        b.leftLabel.typeface = FontHelper.bold()
        b.leftLabel.setTextColor(player1Color)
        b.rightLabel.typeface = FontHelper.bold()
        b.rightLabel.setTextColor(player2Color)

        val delta1 = StringBuilder().apply {
            if (deltaLeft >= 0) append("+")
            append(deltaLeft)
        }
        b.leftLabel.text = delta1
        val delta2 = StringBuilder().apply {
            if (deltaRight >= 0) append("+")
            append(deltaRight)
        }
        b.rightLabel.text = delta2

        AnimationUtils.slideInFromTop(b.bottomPanel, 750, object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                runDelayed(1000) {
                    // Only consider an ad when no other prompt was shown for this turn.
                    AnimationUtils.slideOutToBottom(b.bottomPanel, 500, UpdatedScoreAnimationListener(promptShown, this@GameActivity))
                }
            }
        })
    }

    /**
     * After starting chat, removes both badges from the board and nulls them, so updateChatIcons
     * builds new ones the next time.
     */
    private fun openChatAndClearIcons(activity: GameActivity) {
        activity.openChatActivity()
        with(activity) {
            leftChatIcon?.let {
                gameBinding.gameBoard.removeView(it)
                leftChatIcon = null
            }
            rightChatIcon?.let {
                gameBinding.gameBoard.removeView(it)
                rightChatIcon = null
            }
        }
    }

    /**
     * Counts the turn for today, then sends it. The count is kept in preferences and read by
     * shouldPromptToRateApp, which prompts only on the first turn of a day.
     */
    fun submitTurn(letters: ArrayList<Letter>) {
        // Reset today's turn count when the last turn was played on another day.
        val lastDate: Long = Utils.getLongPref("lastturntime", 0L)
        // This same timestamp is saved below, so the next turn is compared against it.
        val todaysDate = System.currentTimeMillis()
        if (!Utils.isSameDay(todaysDate, lastDate)) {
            Utils.putIntPref("turnsplayedtoday", 0)
        }

        // Store today's date and increment today's turn count.
        val turnsToday: Int = Utils.getIntPref("turnsplayedtoday", 0)
        val newCount = turnsToday + 1
        Debugging.log(getLogTag(), "turns played today=$newCount")

        // The count and time are saved before the request is sent, so even a failed submission
        // counts as today's turn.
        Utils.putIntPref("turnsplayedtoday", newCount)
        Utils.putLongPref("lastturntime", todaysDate)

        showProgress()

        // Store the scores to see how much they changed after submission.
        turnSubmitting = true
        // Indexes 0 and 1 are participant positions, not the local and remote player.
        val myScore = game.getScore(0)
        val oppScore = game.getScore(1)
        // The scores are read before the call so the deltas reflect this turn alone. While
        // turnSubmitting is true, clearSelectionOrExit ignores exit requests.
        game.submitTurn(letters, object : SimpleHttpListener() {
            // Runs when the server answers; each branch that ends here hides the progress
            // indicator unless the activity is finishing.
            override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
                if (isFinishing) { // activity was destroyed
                    return
                }
                // A failure clears turnSubmitting so the player can leave or try again, and the
                // error is reported.
                if (!ps.isSuccess()) {
                    hideProgress()
                    turnSubmitting = false
                    showRequestError(ps, completionCode, null)
                    return
                }

                // Explain the turn order after the first submission, otherwise maybe ask for a rating.
                val promptShown: Boolean
                // first-time-submit defaults to true, so the explanation appears only on the first
                // successful turn and is then switched off. The rating dialog sets
                // apprate-prompt-shown, which makes shouldPromptToRateApp refuse from then on.
                if (Utils.getBooleanPref("first-time-submit", true)) {
                    showMessage("Awesome!", "Now it's your opponent's turn.\nYou'll get a notification once they play a word.", getString(R.string.button_ok), null)
                    Utils.putBooleanPref("first-time-submit", false)
                    promptShown = true
                } else if (!shouldPromptToRateApp()) {
                    promptShown = false
                } else {
                    showDialog(FeedbackFragment())
                    Utils.putBooleanPref("apprate-prompt-shown", true)
                    promptShown = true
                }

                // Update local match details following our submission.
                val match = (ps as SubmitTurn).game
                // Without a returned game, only the progress is hidden and the flag cleared.
                if (match != null) {
                    // Zeroing the saved state makes restoreSavedState skip any selection saved for
                    // this match.
                    Utils.putIntPref("saved-state-" + game.matchId, 0)

                    // Example: 10 points before and 17 in the reply give a delta of +7; a lower
                    // score in the reply gives a negative delta.
                    val yourDelta = match.getScore(0) - myScore
                    val oppDelta = match.getScore(1) - oppScore

                    // The cache is updated first and then game copies the reply, so both hold the
                    // same state.
                    GameCache.getInstance().update(match)
                    game.updateFrom(match)

                    // If the game hasn't ended, show the points gained by each player.
                    if (!game.isFinished && !game.isInProgress) {
                        showScoreDelta(yourDelta, oppDelta, promptShown)
                        // After 250 ms the tiles are recolored as locked and the word goes back to
                        // the board without adjusting the scores; turnSubmitting stays set on this
                        // branch.
                        runDelayed(250) {
                            hideProgress()
                            lockLetters()
                            updateGameState(false)
                        }
                        return
                    }
                    hideProgress()
                    // A finished game goes straight to the game-over sequence instead of the delta
                    // panel.
                    handleGameOverAction(match)
                    turnSubmitting = false
                } else {
                    hideProgress()
                    turnSubmitting = false
                }
            }
        })
    }

    /**
     * Checks the current word in a fixed order and stops at the first problem: not your turn,
     * fewer than two letters, already played, filtered word, proper noun, not in the local
     * dictionary. Only a word that passes every check is sent through submitTurn; a word missing
     * from the local dictionary goes to the server check first.
     */
    private fun onClickSubmit() {
        QuabetraApp.soundHelper.playClick()

        val myWord = wordContainer.getWord()
        val opponentIndex = game.getOpponentIndex()

        // Explain what's wrong when the player submits during the opponent's turn.
        if (!game.isMyTurn()) {
            // The 180 dp bubble is centered 106 dp from the right edge, which leaves a 16 dp
            // margin. Example: on a 1080 px screen at density 3, x is 1080 - 270 - 48 = 762, so
            // the bubble spans 492 to 1032.
            val width = Utils.dpToPx(180.0)
            val sb = SpannableStringBuilder()
            sb.append("It's not your turn!")
            sb.setSpan(CustomTypefaceSpan("", FontHelper.bold()), 0, sb.length, 0)
            sb.setSpan(RelativeSizeSpan(1.5f), 0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Only the first matching extra reason is added, at 0.8 of the base size, under the
            // headline set at 1.5 times the base size.
            if (myWord.length < 2) {
                val start = sb.length
                sb.append("\nPlus, ").append(myWord).append(" isn't a valid word.")
                sb.setSpan(RelativeSizeSpan(0.8f), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (game.isWordPlayed(myWord)) {
                val start = sb.length
                sb.append("\nPlus, ").append(myWord).append(" has already been played.")
                sb.setSpan(RelativeSizeSpan(0.8f), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else if (DictionaryHelper.isBadWord(myWord)) {
                // A filtered word explains whose filter blocks it: both players', the opponent's
                // or the local player's. When every filter allows the word, nothing is added.
                if (!game.participants[0].allowsBadWords && !game.participants[1].allowsBadWords) {
                    val start = sb.length
                    sb.append("\nPlus, you and your opponent have the bad words filter ON so this word is not playable.")
                    sb.setSpan(RelativeSizeSpan(0.8f), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else {
                    if (!game.participants[opponentIndex].allowsBadWords) {
                        val start = sb.length
                        sb.append("\nPlus, your opponent has the bad words filter ON so this word is not playable.")
                        sb.setSpan(RelativeSizeSpan(0.8f), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        if (!Preferences.allowBadWords()) {
                            val start = sb.length
                            sb.append("\nPlus, you have the bad words filter ON so this word is not playable.")
                            sb.setSpan(RelativeSizeSpan(0.8f), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
            val x = screenWidth() - width / 2 - Utils.dpToPx(16.0)
            val y = (gameBinding.statusText.y + Utils.dpToPx(60.0)).toInt()
            val point = Point(x, y)
            showMessagePopup(point, width, sb, null)
            return
        }

        // Now that we know it's our turn, we can check if the word is at least two letters.
        if (myWord.length < 2) {
            showMessage("Too Short", "Words must be at least two letters.", getString(R.string.button_ok), null)
            return
        }

        // Check if the word has already been played.
        if (game.isWordPlayed(myWord)) {
            val sourceWord = game.getPlayedSourceWord(myWord)
            // An exact match reports the word as played; otherwise the message names the played
            // source word as well as the attempted one.
            if (sourceWord == myWord) {
                val message = getString(R.string.word_played).replace("{word}", myWord)
                showMessage(getString(R.string.word_played_title), message, getString(R.string.button_ok), null)
            } else {
                val formattedMessage = getString(R.string.word_part_played).replace("{playedword}", sourceWord).replace("{word}", myWord)
                showMessage(getString(R.string.word_part_played_title), formattedMessage, getString(R.string.button_ok), null)
            }
            return
        }

        // Potentially offensive words depend on both players' bad words filters.
        if (DictionaryHelper.isBadWord(myWord)) {
            // validateBadWordsFilter submits the word only when neither filter blocks it.
            validateBadWordsFilter(wordContainer.getLetters(), opponentIndex)
            return
        }

        // Proper nouns are not playable.
        if (DictionaryHelper.isProperNoun(myWord)) {
            showProperNounPopup(myWord)
            return
        }

        // Look up the word in the local dictionary to see if it's valid/playable.
        val inDictionary = DictionaryHelper.isValidWord(myWord)
        if (!inDictionary) {
            // Not in the local dictionary, so ask the server before rejecting it.
            lifecycleScope.launch(Dispatchers.IO) {
                checkSubmittedWord(this@GameActivity, myWord, opponentIndex)
            }
            return
        }

        submitTurn(wordContainer.getLetters())
    }

    /**
     * Subtracts the end value from the start value, giving the offset that puts the view back over
     * its source. Example: a start x of 100 and an end x of 40 give 60.
     */
    private fun getIntDelta(startValues: Bundle, endValues: Bundle, propertyName: String): Int {
        return startValues.getInt(propertyName) - endValues.getInt(propertyName)
    }

    /**
     * Adds, keeps or hides the unread-chat badges beside the avatars, given the left avatar's
     * position. The right badge is built once and kept while messages stay unread; the left one is
     * rebuilt on each call. A badge with no unread messages is only hidden, so its field stays
     * set.
     */
    private fun updateChatIcons(xPos: Int, yPos: Int) {
        val b = gameBinding

        val hasHeader = b.headerLayout.visibility == View.VISIBLE

        // Right icon: unread messages for the first participant while they are the local player.
        if (game.participants[0].unreadMessages > 0 && game.getMyIndex() == 0) {
            if (rightChatIcon == null) {
                rightChatIcon = UnreadChatIcon(baseContext)
                rightChatIcon!!.setBackgroundColor(player2Color)

                val avatarSizePx = Utils.dpToPx(avatarSize.toDouble())
                val width = Utils.dpToPx(60.0)
                val height = Utils.dpToPx(30.0)
                // The gap between avatars is 4 dp when the header is shown and 32 dp otherwise,
                // matching adjustPlayersUp and adjustPlayersDown.
                val avatarMargin = if (hasHeader) 4 else 32
                // The right avatar's left edge is xPos plus the avatar size plus the gap; adding
                // one more avatar width and 2 dp places the badge just past the right avatar's
                // edge.
                val x = xPos + Utils.dpToPx(avatarSize.toDouble() + avatarMargin) + avatarSizePx + Utils.dpToPx(2.0)
                // Centers the 30 dp badge on the avatar's height. Example: 80 dp avatars at
                // density 2 give 160 px and 60 px, so the badge sits 50 px below the avatar's top.
                val y = yPos + (avatarSizePx - Utils.dpToPx(30.0)) / 2
                b.gameBoard.addViewAt(rightChatIcon, x, y, width, height)

                rightChatIcon!!.setOnClickListener { v -> onRightChatIconClick(this, b, v) }
            }
        } else {
            rightChatIcon?.let { AnimationUtils.hideQuick(it) }
        }

        // Left icon: unread messages for the second participant while they are the local player.
        if (game.participants[1].unreadMessages > 0 && game.getMyIndex() == 1) {
            // The icon is made anew on each update, so the one before it goes.
            leftChatIcon?.let { b.gameBoard.removeView(it) }
            leftChatIcon = UnreadChatIcon(baseContext)
            leftChatIcon!!.setBackgroundColor(player1Color)
            leftChatIcon!!.setDrawEdge(2)

            val avatarSizePx = Utils.dpToPx(avatarSize.toDouble())
            val width = Utils.dpToPx(60.0)
            val height = Utils.dpToPx(30.0)
            // Going 62 dp to the left covers the 60 dp badge width plus a 2 dp gap from the left
            // avatar.
            val x = xPos - Utils.dpToPx(62.0)
            val y = yPos + (avatarSizePx - Utils.dpToPx(30.0)) / 2
            b.gameBoard.addViewAt(leftChatIcon, x, y, width, height)

            leftChatIcon!!.setOnClickListener { v -> onLeftChatIconClick(this, b, v) }
        } else {
            leftChatIcon?.let { AnimationUtils.hideQuick(it) }
        }
    }

    /**
     * The pre-draw listener runs after the mini board is first laid out but before it is drawn, so
     * its real size and position can be read and the enter animation starts without a frame drawn
     * at full size. The listener removes itself so it runs only once, and returning true lets the
     * draw go ahead.
     */
    private fun waitForLayout() {
        // Wait for the layout to finish before running the enter animation.
        val mb = miniBoard ?: return
        mb.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                miniBoard!!.viewTreeObserver.removeOnPreDrawListener(this)
                applyTransition()
                runEnterAnimation()
                return true
            }
        })
    }

    /**
     * Works like submitTurn but for a pass: today's turn is counted the same way, and a pass is
     * sent instead of letters.
     */
    private fun passTurn() {
        // Reset today's turn count when the last turn was played on another day.
        val lastDate: Long = Utils.getLongPref("lastturntime", 0L)
        val todaysDate = System.currentTimeMillis()
        if (!Utils.isSameDay(todaysDate, lastDate)) {
            Utils.putIntPref("turnsplayedtoday", 0)
        }

        // Store today's date and increment today's turn count.
        val turnsToday: Int = Utils.getIntPref("turnsplayedtoday", 0)
        val newCount = turnsToday + 1
        Debugging.log(getLogTag(), "turns played today=$newCount")

        Utils.putIntPref("turnsplayedtoday", newCount)
        Utils.putLongPref("lastturntime", todaysDate)

        showProgress()

        // Store the scores to see how much they changed after submission.
        turnSubmitting = true
        val myScore = game.getScore(0)
        val oppScore = game.getScore(1)
        game.passTurn(object : SimpleHttpListener() {
            override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
                if (isFinishing) { // activity was destroyed
                    return
                }
                if (!ps.isSuccess()) {
                    hideProgress()
                    turnSubmitting = false
                    showRequestError(ps, completionCode, null)
                    return
                }

                // Explain the turn order after the first submission, otherwise maybe ask for a rating.
                val promptShown: Boolean
                if (Utils.getBooleanPref("first-time-submit", true)) {
                    showMessage("Awesome!", "Now it's your opponent's turn.\nYou'll get a notification once they play a word.", getString(R.string.button_ok), null)
                    Utils.putBooleanPref("first-time-submit", false)
                    promptShown = true
                } else if (!shouldPromptToRateApp()) {
                    promptShown = false
                } else {
                    showDialog(FeedbackFragment())
                    Utils.putBooleanPref("apprate-prompt-shown", true)
                    promptShown = true
                }

                // Update local match details following our submission.
                val match = (ps as SubmitTurn).game
                if (match != null) {
                    Utils.putIntPref("saved-state-" + game.matchId, 0)

                    val yourDelta = match.getScore(0) - myScore
                    val oppDelta = match.getScore(1) - oppScore

                    GameCache.getInstance().update(match)
                    game.updateFrom(match)
                    // Unlike submitTurn, this moves the turn arrow to the new current player as
                    // soon as the reply is applied, before the delta panel appears.
                    adjustTurnIndicatorToCurrentPlayer(AdjustDirection.ChangePlayer)

                    // If the game hasn't ended, show the points gained by each player.
                    if (!game.isFinished && !game.isInProgress) {
                        showScoreDelta(yourDelta, oppDelta, promptShown)
                        runDelayed(250) {
                            hideProgress()
                            lockLetters()
                            updateGameState(false)
                        }
                        return
                    }
                    hideProgress()
                    handleGameOverAction(match)
                    turnSubmitting = false
                } else {
                    hideProgress()
                    turnSubmitting = false
                }
            }
        })
    }

    /**
     * Rebuilds all letter views from the game's 25 tiles. It sizes the cells from the board width,
     * sets the shared letter sizes and the word container's top, then adds the rows from the
     * bottom up, so tiles 0 to 4 form the bottom row. With bAnimateFromCenter the letters start at
     * the center cell and move to their home positions after 50 ms.
     */
    private fun buildLetterBoard(bAnimateFromCenter: Boolean) {
        val b = gameBinding

        // Clear existing letter views.
        val viewsToRemove = ArrayList<View>()
        // Letters are collected first and removed afterwards because removing children while
        // stepping through them by index would shift the later ones and skip some.
        for (i in 0 until b.gameBoard.childCount) {
            b.gameBoard.getChildAt(i).let { child ->
                if (child is Letter) {
                    viewsToRemove.add(child)
                }
            }
        }
        for (view in viewsToRemove) {
            b.gameBoard.removeView(view)
        }

        // Two faint shades used for tiles in state 127, alternating like a checkerboard.
        val color1: Int
        val color2: Int
        if (ThemeHelper.isDarkTheme()) {
            color1 = Color.argb(6, 255, 255, 255)
            color2 = Color.argb(10, 255, 255, 255)
        } else {
            color1 = Color.argb(4, 0, 0, 0)
            color2 = Color.argb(7, 0, 0, 0)
        }

        // Uses the same width table as getBoardSize.
        var width = screenWidth().toFloat()
        width = when {
            Utils.getScreenWidthDp() >= 800 -> (if (Utils.isLandscape()) Utils.dpToPx(650.0) else Utils.dpToPx(500.0)).toFloat()
            Utils.getScreenWidthDp() >= 700 -> (if (Utils.isLandscape()) Utils.dpToPx(550.0) else Utils.dpToPx(450.0)).toFloat()
            Utils.getScreenWidthDp() >= 600 -> (if (Utils.isLandscape()) Utils.dpToPx(500.0) else Utils.dpToPx(400.0)).toFloat()
            else -> width
        }

        val isSmallScreen = Utils.isSmallScreen(this)
        val divisors = 5
        val cx = width / divisors
        // On small screens the cells are shorter than they are wide. Example: a 1080 px board
        // gives cx 216 and, on a small screen, a cy of about 154.
        val cy = if (isSmallScreen) width / 7 else cx

        val screenHeight = boardHeight
        // y starts at the top of the bottom row and goes up one cell per row.
        var y = (screenHeight - cy).toInt()

        Debugging.log(getLogTag(), "GAME: isSmallScreen=$isSmallScreen cx=$cx cy=$cy")

        if (Utils.getScreenWidthDp() >= 800) {
            if (Utils.isLandscape()) {
                // The word container's minLetterWidth is one eighth of the screen in tablet
                // landscape and on screens under 600 dp, and one cell otherwise.
                WordContainer.minLetterWidth = screenWidth() / 8
                y = (screenHeight - 2 * cy).toInt()
            } else {
                WordContainer.minLetterWidth = cx.toInt()
                y -= Utils.dpToPx(40.0)
            }
        } else if (Utils.getScreenWidthDp() >= 700) {
            if (Utils.isLandscape()) {
                WordContainer.minLetterWidth = screenWidth() / 8
                y = (screenHeight - 2 * cy).toInt()
            } else {
                WordContainer.minLetterWidth = cx.toInt()
                y -= Utils.dpToPx(40.0)
            }
        } else if (Utils.getScreenWidthDp() >= 600) {
            if (Utils.isLandscape()) {
                WordContainer.minLetterWidth = screenWidth() / 8
                y = (screenHeight - 2 * cy).toInt()
            } else {
                WordContainer.minLetterWidth = cx.toInt()
            }
        } else {
            WordContainer.minLetterWidth = screenWidth() / 8
        }

        val cellWidth = cx.toInt()
        // Constants.letterWidth and Constants.letterHeight are global, so other views read the
        // cell size set here.
        Constants.letterWidth = cellWidth
        val cellHeight = cy.toInt()
        Constants.letterHeight = cellHeight

        // Places the word container above the board: screenHeight - width is the top of a square
        // board, and one cell (two in tablet landscape) plus a margin is subtracted from it. Below
        // 500 dp the board height is taken as 5 * cy instead. Example: a phone with height 1800
        // and cy 216 gives 1800 - 1080 - 216 - 30 dp.
        if (Utils.getScreenWidthDp() >= 800) {
            if (Utils.isLandscape()) {
                wordContainer.setTop((screenHeight - width).toInt() - cellHeight * 2 - Utils.dpToPx(70.0))
            } else {
                wordContainer.setTop((screenHeight - width).toInt() - cellHeight - Utils.dpToPx(70.0))
            }
        } else if (Utils.getScreenWidthDp() >= 700) {
            if (Utils.isLandscape()) {
                wordContainer.setTop((screenHeight - width).toInt() - cellHeight * 2 - Utils.dpToPx(40.0))
            } else {
                wordContainer.setTop((screenHeight - width).toInt() - cellHeight - Utils.dpToPx(70.0))
            }
        } else if (Utils.getScreenWidthDp() >= 600) {
            if (Utils.isLandscape()) {
                wordContainer.setTop((screenHeight - width).toInt() - cellHeight * 2 - Utils.dpToPx(40.0))
            } else {
                wordContainer.setTop((screenHeight - width).toInt() - cellHeight - Utils.dpToPx(40.0))
            }
        } else if (Utils.getScreenWidthDp() >= 500) {
            wordContainer.setTop((screenHeight - width).toInt() - cellHeight - Utils.dpToPx(70.0))
        } else {
            val len = if (isSmallScreen) 20.0 else 30.0
            wordContainer.setTop((screenHeight - divisors * cy).toInt() - cellHeight - Utils.dpToPx(len))
        }
        // The container row is one cell tall.
        wordContainer.setHeight(Constants.letterHeight)

        // Reset the letter id counter before the letters are created again.
        Letter.resetIdCounter()

        val playerIndex: Int = game.getMyIndex()
        // Computes the position of the middle cell. Example: a width of 1080, a cx of 216 and a
        // screenHeight of 1800 give centerX 432 and centerY 1800 - 648 = 1152, the top of the
        // middle cell on a board spanning 720 to 1800.
        val centerX = (width - cx).toInt() / 2
        val centerY = screenHeight - (cy + width).toInt() / 2
        val letters = ArrayList<Letter>()
        var index = 0
        for (i in 0 until divisors) {
            var x = 0
            // x restarts at the left edge for each row, and on screens 500 dp or wider that edge
            // centers the board.
            if (Utils.getScreenWidthDp() >= 500) {
                x = (screenWidth() - width).toInt() / 2
            }
            for (j in 0 until divisors) {
                // An absent serverData gives null tiles; index still advances, so each position
                // keeps its own tile slot.
                val tile = game.serverData?.tiles?.get(index++)
                val letter = Letter(baseContext, playerIndex)
                letter.setTile(tile)

                if (tile != null && tile.state == 127) {
                    val color = (i + j) % 2
                    letter.setColor(if (color == 0) color1 else color2)
                }

                if (bAnimateFromCenter) {
                    b.gameBoard.addLetter(letter, centerX, centerY)
                    letters.add(letter)
                } else {
                    b.gameBoard.addLetter(letter, x, y)
                }
                // The home position is set in both modes. With bAnimateFromCenter the letter is
                // drawn at the center first, and returnHome later moves it to this home position.
                letter.setHome(x, y)
                x += cellWidth
            }
            y -= cellHeight
        }

        // Letters added at the center move to their home positions shortly after.
        runDelayed(50) { animateLetterTilesIn(letters) }
    }

    /**
     * Sends each letter to the home position set by setHome; with an empty list nothing moves.
     */
    private fun animateLetterTilesIn(lettersToAnimate: ArrayList<Letter>) {
        for (letter in lettersToAnimate) {
            letter.returnHome()
        }
    }

    /**
     * Makes the mini board look like the source view before the enter animation. The scale is the
     * source size over the board size and is applied only when it is below 1 and non-zero; the
     * translation moves the board back by the start-minus-end offset. Example: a 300 px source
     * over a 900 px board gives a scale of 0.33. Absent start values give 0, and a zero end size
     * gives NaN or infinity; the check skips all of these.
     */
    private fun applyTransition() {
        writeSize(transitionEndValues, miniBoard!!)
        val scaleX = getScaleFactor(transitionStartValues, transitionEndValues, "width")
        val scaleY = getScaleFactor(transitionStartValues, transitionEndValues, "height")
        if (scaleX < 1 && scaleX != 0.0f) {
            miniBoard!!.scaleX = scaleX
        }
        if (scaleY < 1 && scaleY != 0.0f) {
            miniBoard!!.scaleY = scaleY
        }
        writePosition(transitionEndValues, miniBoard!!)
        val translateX = getIntDelta(transitionStartValues, transitionEndValues, "x")
        val translateY = getIntDelta(transitionStartValues, transitionEndValues, "y")
        miniBoard!!.translationX = translateX.toFloat()
        miniBoard!!.translationY = translateY.toFloat()
    }

    /**
     * Keeps the header, the submit highlight and the scores in step with the word. The first
     * letter raises the avatars and slides the title bar out, and HeaderSlideInListener takes over
     * from there. An empty word lowers the avatars and slides the header out, or only settles the
     * arrow when the title is already showing. Any exception is logged and the rest is skipped.
     */
    private fun refreshStateAndScore() {
        Debugging.log(getLogTag(), "GAME: refreshStateAndScore()")
        try {
            val game = this.game
            val b = gameBinding

            val length = wordContainer.getWord().length
            if (length != 0) {
                // Only the first letter triggers this; longer words leave the layout alone.
                if (length == 1 && b.headerLayout.visibility != View.VISIBLE) {
                    adjustPlayersUp()
                    AnimationUtils.slideOutToTop(b.titleBar, 200, HeaderSlideInListener(b))
                }
            } else if (b.titleBar.visibility != View.VISIBLE) {
                adjustPlayersDown()
                AnimationUtils.slideOutToTop(b.headerLayout, 200, TitleSlideInListener(b))
            } else {
                adjustTurnIndicatorToCurrentPlayer(AdjustDirection.Down)
            }

            // Background rules for two or more letters: a filtered word that both players allow,
            // or a valid unplayed dictionary word, gets solid myColor; a blocked filtered word, a
            // proper noun or a played word gets translucent opponentColor; anything else gets
            // translucent myColor.
            if (Preferences.isWordHighlightEnabled()) {
                val myWord = wordContainer.getWord()
                if (length >= 2) {
                    if (DictionaryHelper.isBadWord(myWord)) {
                        if (Preferences.allowBadWords() && game.opponentAllowsBadWords()) {
                            b.statusText.background = createButtonBackground(ThemeHelper.myColor)
                        } else {
                            b.statusText.background = createTranslucentBackground(ThemeHelper.opponentColor)
                        }
                    } else if (DictionaryHelper.isProperNoun(myWord)) {
                        b.statusText.background = createTranslucentBackground(ThemeHelper.opponentColor)
                    } else if (game.isWordPlayed(myWord)) {
                        b.statusText.background = createTranslucentBackground(ThemeHelper.opponentColor)
                    } else if (DictionaryHelper.isValidWord(myWord)) {
                        b.statusText.background = createButtonBackground(ThemeHelper.myColor)
                    } else {
                        b.statusText.background = createTranslucentBackground(ThemeHelper.myColor)
                    }
                } else {
                    b.statusText.background = createTranslucentBackground(ThemeHelper.myColor)
                }
            }

            if (game.participants.isNotEmpty()) {
                val score1: Int
                val score2: Int
                // The left label shows participant 0's score in both branches, so the scores
                // follow participant order rather than local and remote player.
                if (game.participants[0].userId == Utils.getUserId()) {
                    score1 = game.getMyScore()
                    score2 = game.getOpponentScore()
                } else {
                    score1 = game.getOpponentScore()
                    score2 = game.getMyScore()
                }
                player1Binding.label.text = score1.toString()
                player2Binding.label.text = score2.toString()
            }
        } catch (ex: Throwable) {
            Debugging.logException(ex)
        }
    }

    /**
     * clearLetters runs before the refresh, so the header and the scores reflect the cleared word.
     */
    private fun updateGameState(bAdjustScore: Boolean) {
        // Return the selected letters to the board and reset to the "no letters" state.
        wordContainer.clearLetters(game, bAdjustScore)
        refreshStateAndScore()
    }

    // Restore any selected letters from previous state.
    private fun restoreSavedState() {
        // A state of 0 or no saved word means there is nothing to restore; submitTurn and passTurn
        // set the state to 0 after a reply.
        val savedState: Int = Utils.getIntPref("saved-state-" + this.game.matchId, 0)
        val savedWord: String? = Utils.getStringPref("saved-word-" + this.game.matchId, null)
        if (savedState == 0 || TextUtils.isEmpty(savedWord)) {
            return
        }
        // The saved number encodes the tile ids, and PlayedWord.decodeTileIds needs this game to
        // turn it back into ids.
        val letterIds = PlayedWord.decodeTileIds(savedState, this.game)

        // Find the letter views of the saved selection.
        val tiles = ArrayList<Letter>()
        for (id in letterIds) {
            tiles.add(gameBinding.gameBoard.findLetterById(id))
        }

        // Put the letters in the order of the saved word.
        val lettersInOrder = ArrayList<Letter>()
        // Each saved character takes the first unused tile with that letter, and that tile is
        // removed so it cannot be matched twice. Example: "TOT" with tiles T, O, T takes the first
        // T, then the O, then the second T. A character with no tile left is skipped.
        for (i in 0 until savedWord!!.length) {
            val ch = savedWord[i].toString()
            for (j in 0 until tiles.size) {
                val letter = tiles[j]
                if (letter.tile.letter == ch) {
                    lettersInOrder.add(letter)
                    tiles.remove(letter)
                    break
                }
            }
        }

        // Only letters that wordContainer.addLetter accepts are added to the game's selection.
        for (letter in lettersInOrder) {
            if (wordContainer.addLetter(letter)) {
                game.addLetterSelection(letter)
                refreshStateAndScore()
            }
        }
    }

    /**
     * Any result other than RESULT_OK leaves the screen as it is.
     */
    private fun onSettingsResult(activity: GameActivity, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.refreshStateAndScore()
        }
    }

    /**
     * Animates the mini board from its source-shaped state to its laid-out size and place in 300
     * ms, while the background fades from transparent to the panel color over 500 ms. The end
     * action builds the real board.
     */
    private fun runEnterAnimation() {
        // Show the MiniBoard which will enlarge to fill the view.
        miniBoard!!.visibility = View.VISIBLE

        miniBoard!!.animate().setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .setListener(EnterAnimationListener())
                .withEndAction { onEnterAnimationEnd(this) }.start()

        // Fade in the background of the view in conjunction with the enter animation.
        val b = gameBinding

        val fromColor = 0
        val toColor = ThemeHelper.panelColor
        val anim = ObjectAnimator.ofObject(b.mainLayout, "backgroundColor", ArgbEvaluator(), fromColor, toColor).apply {
            duration = 500
        }
        anim.start()
    }

    private fun onEnterAnimationEnd(activity: GameActivity) {
        // After the enter animation, prepare the LetterBoard and hide the MiniBoard.
        activity.buildLetterBoard(false)
        activity.showStartupPopups()
        activity.miniBoard?.visibility = View.INVISIBLE
    }

    /**
     * Calls updateColors(true) on every letter on the board, after a turn or a board change.
     */
    private fun lockLetters() {
        val b = gameBinding

        val childCount = b.gameBoard.childCount
        for (i in 0 until childCount) {
            b.gameBoard.getChildAt(i)?.let {
                if (it is Letter) {
                    it.updateColors(true)
                }
            }
        }
    }

    /**
     * Plays the enter animation backwards: the mini board shrinks and moves back over its source
     * in 300 ms while the background fades to transparent, and then onExitAnimationEnd closes the
     * activity. The arrow, the avatars and the chat badges are hidden at once. It reads the end
     * values that applyTransition wrote.
     */
    private fun runExitAnimation() {
        try {
            val translateX = getIntDelta(transitionStartValues, transitionEndValues, "x")
            val translateY = getIntDelta(transitionStartValues, transitionEndValues, "y")
            val scaleX = getScaleFactor(transitionStartValues, transitionEndValues, "width")
            val scaleY = getScaleFactor(transitionStartValues, transitionEndValues, "height")

            miniBoard!!.animate().setDuration(300)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .translationX(translateX.toFloat())
                    .translationY(translateY.toFloat())
                    .withEndAction { onExitAnimationEnd(this) }.start()

            // Fade out the background of the view in conjunction with the exit animation.
            val b = gameBinding

            val fromColor = ThemeHelper.panelColor
            val toColor = 0
            val anim = ObjectAnimator.ofObject(b.mainLayout, "backgroundColor", ArgbEvaluator(), fromColor, toColor).apply {
                duration = 500
            }
            anim.start()

            AnimationUtils.hideQuick(turnIndicator)
            AnimationUtils.hideQuick(player1Binding.root)
            AnimationUtils.hideQuick(player2Binding.root)
            AnimationUtils.hideQuick(leftChatIcon)
            AnimationUtils.hideQuick(rightChatIcon)
        } catch (e: Exception) {
            Debugging.logException(e)
        }
    }

    private fun adjustPlayersDown() {
        Debugging.log(getLogTag(), "GAME: adjustPlayersDown()")
        // Centers both avatars with a 32 dp gap between them. Example: a 1080 px screen at density
        // 3 with 80 dp avatars gives 240 px each plus 96 px, 576 in all, so the left avatar starts
        // at 252 and the right one at 588.
        val boardLeft = (screenWidth() - (Utils.dpToPx(avatarSize.toDouble()) * 2 + Utils.dpToPx(32.0))) / 2

        // The avatars sit 60 dp down, or 150 dp and 100 dp in the two tablet landscape bands, the
        // same heights that onCreate and the turn arrow use.
        var yPos = Utils.dpToPx(60.0)
        when {
            Utils.getScreenWidthDp() >= 800 -> if (Utils.isLandscape()) {
                yPos = Utils.dpToPx(150.0)
            }
            Utils.getScreenWidthDp() >= 700 -> if (Utils.isLandscape()) {
                yPos = Utils.dpToPx(100.0)
            }
        }

        animateViewToPosition(player1Binding.root, boardLeft, yPos, 150, null)
        animateViewToPosition(player2Binding.root, Utils.dpToPx(avatarSize + 32.0) + boardLeft, yPos, 150, null)

        // The badges follow the avatars, staying 62 dp left of the left avatar and 2 dp right of
        // the right avatar.
        leftChatIcon?.let {
            val h = Utils.dpToPx(avatarSize.toDouble())
            val y = (h - Utils.dpToPx(30.0)) / 2 + yPos
            animateViewToPosition(it, boardLeft - Utils.dpToPx(62.0), y, 150, null)
        }

        rightChatIcon?.let {
            val h = Utils.dpToPx(avatarSize.toDouble())
            val y = (h - Utils.dpToPx(30.0)) / 2 + yPos
            animateViewToPosition(it, Utils.dpToPx(avatarSize + 32.0) + boardLeft + h + Utils.dpToPx(2.0), y, 150, null)
        }

        adjustTurnIndicatorToCurrentPlayer(AdjustDirection.Down)
    }

    private fun adjustPlayersUp() {
        Debugging.log(getLogTag(), "GAME: adjustPlayersUp()")
        val isSmallScreen = Utils.isSmallScreen(this)
        // While a word is in progress the avatars close to a 4 dp gap and rise to 24 dp from the
        // top, or 34 dp on small screens.
        val boardLeft = (screenWidth() - (Utils.dpToPx(avatarSize.toDouble()) * 2 + Utils.dpToPx(4.0))) / 2
        val yPos = Utils.dpToPx(if (isSmallScreen) 34.0 else 24.0)

        animateViewToPosition(player1Binding.root, boardLeft, yPos, 150, null)
        animateViewToPosition(player2Binding.root, Utils.dpToPx(avatarSize + 4.0) + boardLeft, yPos, 150, null)

        leftChatIcon?.let {
            val h = Utils.dpToPx(avatarSize.toDouble())
            val x = boardLeft - Utils.dpToPx(62.0)
            val y = yPos + (h - Utils.dpToPx(30.0)) / 2
            animateViewToPosition(it, x, y, 150, null)
        }

        rightChatIcon?.let {
            val h = Utils.dpToPx(avatarSize.toDouble())
            val x = Utils.dpToPx(avatarSize + 4.0) + boardLeft + h + Utils.dpToPx(2.0)
            val y = yPos + (h - Utils.dpToPx(30.0)) / 2
            animateViewToPosition(it, x, y, 150, null)
        }

        // The labels take the player colors while raised; applyThemeBackground had given them the
        // theme's text color.
        player1Binding.label.setTextColor(player1Color)
        player2Binding.label.setTextColor(player2Color)
        adjustTurnIndicatorToCurrentPlayer(AdjustDirection.Up)
    }

    /**
     * Runs after the enter animation. A saved selection is restored after 100 ms in every case.
     * The first visit shows only the tutorial. After that, an ongoing game shows the opponent's
     * last word and a "your turn" bubble, or the local player's last word and a waiting bubble,
     * staggered by 150 ms.
     */
    private fun showStartupPopups() {
        // Restore any selected letters from previous state.
        runDelayed(100) { restoreSavedState() }

        if (Utils.getBooleanPref("first-time-popups", true)) {
            // Show the tutorial popup.
            runDelayed(0) { showFirstTimeTutorial(this) }
            return
        }

        // Show the last word information now that we're fully initialized.
        if (!game.isFinished && !game.isInProgress) {
            var popupDelay = 0L
            val view: View
            if (game.isMyTurn()) {
                if (Utils.getUserId() == game.participants[0].userId) {
                    // The opponent's bubble needs a turnCount above 1 for participant 0 and above
                    // 0 for participant 1; the your-turn bubble waits 150 ms only when the
                    // opponent's bubble was shown.
                    if (game.turnCount > 1) {
                        showOpponentLastWordPopup(player2Binding.root)
                        popupDelay = 150
                    }
                    view = player1Binding.label
                } else {
                    if (game.turnCount > 0) {
                        showOpponentLastWordPopup(player1Binding.root)
                        popupDelay = 150
                    }
                    view = player2Binding.label
                }

                // Point out whose turn it is.
                runDelayed(popupDelay) { showTurnPopupForView(view, this) }
                return
            }

            // It's not our turn but we can still show our last-played word.
            if (Utils.getUserId() == game.participants[0].userId) {
                showMyLastWordPopup(player1Binding.root)
                view = player2Binding.label
            } else {
                showMyLastWordPopup(player2Binding.root)
                view = player1Binding.label
            }
            runDelayed(150) { showWaitingForPopup(this, view) }
        }
    }

    /**
     * Changes the position of the turn indicator arrow, or just hides it depending on the game state.
     */
    fun adjustTurnIndicatorToCurrentPlayer(direction: AdjustDirection) {
        // Places the arrow under the current player's avatar, or hides it for finished games and
        // for games where isInProgress is true. Initial adds it off-screen to the left and flies
        // it in; ChangePlayer moves and recolors it; Down sinks and fades it; Up lifts it by twice
        // its height and hides it.
        val game = this.game
        val currentPlayerIndex = game.getCurrentPlayerIndex() // 0-based player index.
        Debugging.log(getLogTag(), "GAME: adjustTurnIndicatorToCurrentPlayer() $direction, currentPlayerIndex=$currentPlayerIndex")

        if (game.isFinished || game.isInProgress) {
            AnimationUtils.hideQuick(turnIndicator)
        } else {
            val turnIndicatorWidth: Int = if (Utils.getScreenWidthDp() < 360) Utils.dpToPx(24.0) else Utils.dpToPx(30.0)
            val turnIndicatorHeight = turnIndicatorWidth

            // Player 1 on left, player 2 on right.
            val player1Left = (screenWidth() / 2 - Utils.dpToPx(avatarSize / 2 + 16.0)) - turnIndicatorWidth / 2
            // With a 32 dp gap, each avatar's center lies avatarSize / 2 + 16 dp from the middle
            // of the screen, and half the arrow width is taken off to center the arrow there.
            // Example: 80 dp avatars put the centers 56 dp left and right of the middle.
            val player2Left = (screenWidth() / 2 + Utils.dpToPx(avatarSize / 2 + 16.0)) - turnIndicatorWidth / 2
            val turnIndicatorLeft = if (game.getCurrentPlayerIndex() == 0) player1Left else player2Left

            var turnIndicatorTop = Utils.dpToPx(60.0)
            when {
                Utils.getScreenWidthDp() >= 800 -> if (Utils.isLandscape()) {
                    turnIndicatorTop = Utils.dpToPx(150.0)
                }
                Utils.getScreenWidthDp() >= 700 -> if (Utils.isLandscape()) {
                    turnIndicatorTop = Utils.dpToPx(100.0)
                }
            }

            // Adding the avatar view's height puts the arrow just below the avatars; that height
            // stays 0 until the view has been laid out.
            turnIndicatorTop += player1Binding.root.height
            when (direction) {
                AdjustDirection.Initial -> {
                    // The arrow starts one width left of the board, off-screen and invisible;
                    // after 50 ms it fades in and bounces to its place.
                    gameBinding.gameBoard.addViewAt(turnIndicator, -turnIndicatorWidth, turnIndicatorTop, turnIndicatorWidth, turnIndicatorHeight)
                    turnIndicator.setColorFilter(if (game.getCurrentPlayerIndex() == 0) player1Color else player2Color)
                    turnIndicator.visibility = View.INVISIBLE

                    runDelayed(50) { showTurnIndicatorAnimation(this, turnIndicatorLeft, turnIndicatorTop) }
                }
                AdjustDirection.ChangePlayer -> {
                    animateViewToPosition(turnIndicator, if (game.getCurrentPlayerIndex() == 0) player1Left else player2Left, turnIndicatorTop, 150, null)
                    turnIndicator.setColorFilter(if (game.getCurrentPlayerIndex() == 0) player1Color else player2Color)
                }
                AdjustDirection.Down -> {
                    // Down: the arrow drops to the row and fades, and only after the fade does it
                    // move to the current player's x and color, when it is not there already.
                    animateViewToPosition(turnIndicator, turnIndicator.x.toInt(), turnIndicatorTop, 150, null)
                    AnimationUtils.hideAnimated(turnIndicator, listener = TurnIndicatorAdjustListener(game, this, player1Left, player2Left))
                }
                AdjustDirection.Up -> {
                    animateViewToPosition(turnIndicator, turnIndicator.x.toInt(), turnIndicator.y.toInt() - turnIndicator.height * 2, 300, null)
                    AnimationUtils.hideQuick(turnIndicator)
                }
            }
        }
    }

    private fun showTurnIndicatorAnimation(activity: GameActivity, x: Int, y: Int) {
        AnimationUtils.fadeIn(activity.turnIndicator)
        activity.animateViewToPosition(activity.turnIndicator, x, y, 150, null)
    }

    private fun showFirstTimeTutorial(activity: GameActivity) {
        activity.showMessage("Tap letters to make a word.", "Then tap Submit to play your turn.", "Okay", null)

        // The tutorial is only shown once.
        Utils.putBooleanPref("first-time-popups", false)
    }

    /**
     * Moves v with a small bounce: it first overshoots the target by 20% of the distance on each
     * axis, then settles on the target, and each phase lasts duration ms. Example: x going from
     * 100 to 200 reaches 220 and comes back to 200; moving left from 200 to 100 dips to 80. A zero
     * distance gives no overshoot.
     */
    private fun animateViewToPosition(v: View, newX: Int, newY: Int, duration: Int, listener: SimpleAnimatorListener?) {
        val x = v.x.toInt()
        val y = v.y.toInt()

        // Determine the overshot values for each axis.
        val xDelta = Math.abs(newX - x)
        val yDelta = Math.abs(newY - y)
        val overshootY = if (newY < y) newY - (yDelta * 0.2).toInt() else (yDelta * 0.2).toInt() + newY
        val overshootX = if (newX < x) newX - (xDelta * 0.2).toInt() else (xDelta * 0.2).toInt() + newX

        val animateXOvershoot = ObjectAnimator.ofFloat(v, "x", overshootX.toFloat())
        val animateYOvershoot = ObjectAnimator.ofFloat(v, "y", overshootY.toFloat())
        val bouncePart1 = AnimatorSet()
        val bouncePart2 = AnimatorSet()

        // When the overshoot ends, bounce back to the final position.
        bouncePart1.addListener(StartSetOnEndListener(bouncePart2))
        bouncePart1.interpolator = DecelerateInterpolator(1f)
        bouncePart1.setDuration(duration.toLong())
        bouncePart1.playTogether(animateXOvershoot, animateYOvershoot)

        val animateX = ObjectAnimator.ofFloat(v, "x", newX.toFloat())
        val animateY = ObjectAnimator.ofFloat(v, "y", newY.toFloat())
        bouncePart2.interpolator = DecelerateInterpolator(1f)
        bouncePart2.setDuration(duration.toLong())
        bouncePart2.playTogether(animateX, animateY)

        if (listener != null) {
            // The listener is attached to the overshoot phase, so its end callback fires before
            // the settle phase has run.
            bouncePart1.addListener(listener)
        }
        bouncePart1.start()
    }

    /**
     * Puts a lowercased "your turn" bubble, 120 dp wide, centered on the view and 30 dp below its
     * top in screen coordinates.
     */
    private fun showTurnPopupForView(view: View, activity: GameActivity) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0] + view.width / 2
        val y = location[1] + Utils.dpToPx(30.0)
        val width = Utils.dpToPx(120.0)
        val point = Point(x, y)
        val message = activity.getString(R.string.your_turn).lowercase(Locale.ENGLISH)
        activity.showMessagePopup(point, width, message, null)
    }

    /**
     * Shows "waiting for" with the opponent's name in bold, in a bubble 200 dp wide placed 24 dp
     * below the label's top.
     */
    private fun showWaitingForPopup(activity: GameActivity, containerView: View) {
        val message = SpannableStringBuilder().apply {
            append("waiting for ")
            val start = length
            append(activity.game.opponentName)
            setSpan(CustomTypefaceSpan("", FontHelper.bold()), start, length, 0)
        }
        val location = IntArray(2)
        containerView.getLocationOnScreen(location)
        val x = location[0] + containerView.width / 2
        val y = location[1] + Utils.dpToPx(24.0)
        val point = Point(x, y)
        val width = Utils.dpToPx(200.0)
        activity.showMessagePopup(point, width, message, null)
    }

    /**
     * lastAdTime lives in the companion, so the interval is measured across instances of this
     * screen, and it must be strictly exceeded.
     */
    private fun canDisplayNextAd(): Boolean {
        val adDelta = System.currentTimeMillis() - lastAdTime
        Log.d(getLogTag(), "AD:: canDisplayNextAd(), timeBetweenAds=$timeBetweenAds, adDelta=$adDelta")
        return adDelta > timeBetweenAds
    }

    // Any property name can be passed in since we're just gathering values.
    private fun getScaleFactor(startValues: Bundle, endValues: Bundle, propertyName: String): Float {
        // The start value is made a float so the division keeps its fraction; an end value of 0
        // yields infinity or NaN rather than an exception.
        return startValues.getInt(propertyName).toFloat() / endValues.getInt(propertyName)
    }

    /**
     * Does nothing when there is no ads helper, when ads are switched off or when the interval
     * since the last ad has not passed; otherwise launchDelayedAds runs in lifecycleScope.
     */
    private fun checkDisplayAd() {
        Log.d(getLogTag(), "AD:: checkDisplayAd() isPaid=" + QuabetraApp.isNoAds())
        val helper = AdsHelper.getInstance()
        if (helper != null) {
            if (!QuabetraApp.isNoAds() && canDisplayNextAd()) {
                // The ad time is recorded only once the delayed ad is shown.
                lifecycleScope.launch {
                    launchDelayedAds(helper, this@GameActivity)
                }
                return
            }
            Log.d(getLogTag(), "AD:: checkDisplayAd() ad not displayed")
        }
    }

    // Prepare for enter/exit transitions by showing a scaled-down representation of the board.
    private fun setupSharedContentTransition() {
        // Hides every letter so only the mini board shows during a transition. An existing mini
        // board is just made visible again and keeps its first binding; a new one is bound to the
        // current game and added at computeBoardPoint with the board's size.
        val b = gameBinding

        for (i in 0 until b.gameBoard.childCount) {
            b.gameBoard.getChildAt(i)?.let {
                if (it is Letter) {
                    it.visibility = View.GONE
                }
            }
        }

        miniBoard?.let { existingBoard ->
            existingBoard.visibility = View.VISIBLE
            return
        }

        miniBoard = MiniBoard(baseContext)
        miniBoard!!.bind(game, true)

        val boardSize: Float = getBoardSize()
        val point = computeBoardPoint(boardSize)

        Debugging.log(getLogTag(), "setupSharedContentTransition() x=" + point.x + ", y=" + point.y + ", width=" + boardSize)
        val size: Int = boardSize.toInt()
        b.gameBoard.addViewAt(miniBoard, point.x, point.y, size, size)
    }

    /**
     * The header is brought in when a word starts, so the first exit request clears the word and a
     * second one leaves. Nothing happens while a turn is being sent.
     */
    private fun clearSelectionOrExit() {
        if (turnSubmitting) {
            return
        }

        val b = gameBinding

        if (b.headerLayout.visibility == View.VISIBLE) {
            updateGameState(true)
        } else {
            leaveScreen()
        }
    }

    /**
     * Called once from onResume. Abandoned games offer the abandoned popup. Finished games, and
     * games where isInProgress is true, show the final board the first time and the game-over
     * popup once hasSeenFinalBoard is true. Ongoing games do nothing.
     */
    private fun handleExitRequest() {
        val game = this.game
        if (game.isAbandoned()) {
            showAbandonedPopup()
        } else if (game.isFinished || game.isInProgress) {
            if (game.hasSeenFinalBoard()) {
                showGameOverPopup()
            } else {
                showFinalBoard()
            }
        }
    }

    private fun shouldPromptToRateApp(): Boolean {
        if (Utils.getBooleanPref("apprate-prompt-shown", false)) {
            Debugging.log(getLogTag(), "shouldPromptToRateApp(), already shown")
            return false
        }

        // Prompt on the first turn of a day, at least three days after installing.
        var showAppRate = false
        val now = System.currentTimeMillis()
        // An absent install time reads as 0, so timeFromInstall equals the current time and passes
        // the age check.
        val firstInstallTime: Long = Utils.getLongPref("appinstall", 0L)
        val timeFromInstall = now - firstInstallTime
        Debugging.log(getLogTag(), "timefrominstall=$timeFromInstall")
        // turnsplayedtoday is raised before each turn request is sent, so it equals 1 only while
        // the day's first turn is being handled.
        if (timeFromInstall > 259200000L && Utils.getIntPref("turnsplayedtoday", 0) == 1) {
            showAppRate = true
        }

        Debugging.log(getLogTag(), "shouldPromptToRateApp(), return $showAppRate")
        return showAppRate
    }

    /**
     * Builds the shatter animator on the Default dispatcher with a default BrokenConfig; the
     * return type is Any?, and breakMiniBoardFor casts the result to Animator.
     */
    suspend fun breakMiniBoard(t: MiniBoard, u: Point): Any? {
        return withContext(Dispatchers.Default) { brokenView.createAnimator(t, u, BrokenConfig()) }
    }

    private fun showAbandonedPopup() {
        QuabetraApp.soundHelper.playClick()

        showDialog(GameAbandonedPopup { id -> onAbandonedPopupSelected(this, id) })
    }

    /**
     * Runs fn through delayedAction in lifecycleScope, which starts on the main thread and is
     * cancelled when the activity is destroyed, so a pending action does not run after that.
     */
    private fun runDelayed(wait: Long, fn: () -> Unit) {
        lifecycleScope.launch {
            delayedAction(wait, fn)
        }
    }

    /**
     * The first button claims the win, the other restores the game. The request runs on IO, and
     * its listener hides the progress and takes the cached game.
     */
    private fun onAbandonedPopupSelected(activity: GameActivity, id: Int) {
        // The progress is shown on the main thread before either request is launched on IO.
        activity.showProgress()

        if (id == R.id.button1) {
            lifecycleScope.launch(Dispatchers.IO) {
                claimVictoryAction(activity)
            }
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                restoreGameAction(activity)
            }
        }
    }

    /**
     * Tells the server that the end was seen, then either shatters a fresh mini board laid over
     * the content at the board's position or opens the game-over popup right away.
     */
    private fun showFinalBoard() {
        // The end is acknowledged to the server, whose ended game then replaces the cached one.
        lifecycleScope.launch(Dispatchers.IO) { ackGameOverMatch(this@GameActivity) }
        if (Preferences.isBoardBreakEnabled()) {
            val miniBoard = MiniBoard(this).apply {
                bind(game, true)
            }

            val boardSize: Float = getBoardSize()
            val point = computeBoardPoint(boardSize)

            val size: Int = boardSize.toInt()
            val layoutParams = FrameLayout.LayoutParams(size, size).apply {
                leftMargin = point.x
                topMargin = point.y
            }
            // addContentView lays the mini board over the existing content, and its margins give
            // its position.
            addContentView(miniBoard, layoutParams)

            // Break the board apart from its center; the broken view callback shows the game-over popup.
            lifecycleScope.launch {
                runMiniBoardBreakAnimation(point, boardSize, this@GameActivity, miniBoard)
            }
            return
        }
        showGameOverPopup()
    }

    /**
     * Checks the local filter first; its message offers a settings button handled by
     * onBadWordsSettingsSelected, while the opponent's filter gets only an OK. When neither filter
     * blocks the word, it is submitted.
     */
    fun validateBadWordsFilter(letters: ArrayList<Letter>, opponentIndex: Int) {
        // The local player's bad words filter is on.
        if (!Preferences.allowBadWords()) {
            showMessageWithButtons("Bad Words Filter", "This word is not playable with the bad words filter ON for your account.  Try another word or modify your account settings to play this word.", getString(R.string.button_ok), "Modify Settings") { id -> onBadWordsSettingsSelected(this, id) }
            return
        }
        if (!game.participants[opponentIndex].allowsBadWords) {
            showMessage("Bad Words Filter", "Your opponent has the bad words filter ON so this word is not playable.", getString(R.string.button_ok), null)
            return
        }
        submitTurn(letters)
    }

    private fun readTransitionStartValues(intent: Intent) {
        // When the "info" bundle is absent an empty one is used, so every start value reads 0 and
        // applyTransition skips the scaling.
        transitionStartValues = intent.getBundleExtra("info") ?: Bundle()
    }

    override fun getLogTag(): String = "GameActivity"

    /**
     * Exit requests from the base activity first clear a word in progress and only then leave the
     * screen.
     */
    override fun exitWithTransition() {
        clearSelectionOrExit()
    }

    /**
     * Adds the match-updated and avatar-changed actions to the base filter so that handleBroadcast
     * receives them.
     */
    override fun addActions(filter: IntentFilter) {
        super.addActions(filter)
        filter.addAction("com.quabetra.letterpress.match_updated")
        filter.addAction("com.quabetra.letterpress.avatar_changed")
    }

    /**
     * Match updates for this match go to the turn, game-over or chat handler according to the
     * notification type, or wait in pendingNotificationType while there is no current user. Avatar
     * changes reload the matching player's image, or clear it when no URL is given. Both actions
     * report the broadcast as handled, even for an unknown type or an uncached match; other
     * actions go to the base class.
     */
    override fun handleBroadcast(intent: Intent): Boolean {
        Debugging.log(getLogTag(), "GAME: onHandledIntentAction")

        val action = intent.action
        if ("com.quabetra.letterpress.match_updated" == action) {
            val matchId = intent.getStringExtra("matchid")
            val notificationType = intent.getIntExtra("notificationType", 0)

            // Only act on updates for the match shown here.
            if (TextUtils.isEmpty(matchId) || game.matchId != matchId) {
                return false
            }

            try {
                val match = GameCache.getInstance().getGame(matchId)
                match?.let {
                    if (Utils.getCurrentUser() == null) {
                        // Not ready yet; the update is handled in onResume().
                        pendingNotificationType = notificationType
                        return true
                    }
                    when (notificationType) {
                        // 101 starts the your-turn flow; 103, 105 and 106 start the game-over
                        // flow; 110 updates chat. The deferred handling in onResume covers 101,
                        // 103 and 110.
                        101 -> handleYourTurnAction(match)
                        103, 105, 106 -> handleGameOverAction(match)
                        110 -> handleChatMessage(match)
                    }
                }
            } catch (e: Exception) {
                Debugging.logException(e)
            }
            return true
        }
        if ("com.quabetra.letterpress.avatar_changed" == action) {
            val game = this.game

            val changedUserId = intent.getStringExtra("changedUserId")
            val avatarUrl = intent.getStringExtra("avatarURL")
            if (game.participants[0].userId == changedUserId) {
                val avatarIcon = player1Binding.icon
                if (!TextUtils.isEmpty(avatarUrl)) {
                    ImageHelper.loadImage(avatarUrl, this, avatarIcon)
                } else {
                    avatarIcon.setImageBitmap(null)
                }
            } else {
                if (game.participants[1].userId == changedUserId) {
                    val avatarIcon = player2Binding.icon
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ImageHelper.loadImage(avatarUrl, this, avatarIcon)
                    } else {
                        avatarIcon.setImageBitmap(null)
                    }
                }
            }
            return true
        }

        return super.handleBroadcast(intent)
    }

    /**
     * Recolors the header texts, the icons and the score labels with the theme's text color;
     * adjustPlayersUp later gives the labels the player colors.
     */
    override fun applyThemeBackground() {
        gameBinding.scoreText.setTextColor(ThemeHelper.textColor)
        gameBinding.titleText.setTextColor(ThemeHelper.textColor)
        gameBinding.gameIcon.setColorFilter(ThemeHelper.textColor)
        gameBinding.nextIcon.setColorFilter(ThemeHelper.textColor)
        player1Binding.label.setTextColor(ThemeHelper.textColor)
        player2Binding.label.setTextColor(ThemeHelper.textColor)
    }

    /**
     * Builds the screen: loads the match by gameId and finishes at once when it is not cached,
     * picks the colors and the avatar size, wires the header and the avatars, then schedules the
     * turn arrow and prepares the mini board transition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        forcePortrait = false
        super.onCreate(savedInstanceState)

        /********** Dynamic initialization **********/

        gameBinding = ActivityGameBinding.inflate(layoutInflater)
        player1Binding = ViewPlayerItemBinding.inflate(layoutInflater)
        player2Binding = ViewPlayerItemBinding.inflate(layoutInflater)
        turnIndicator = ImageView(this).apply {
            setImageResource(R.drawable.img_turn_indicator_arrow)
        }

        setContentView(gameBinding.root)
        applyThemeBackground()

        // The shatter overlay is attached to the window before any game-over path can use it.
        brokenView = BrokenView.add2Window(this)
        // The override onFalling removes the given view from its parent, and the override
        // onFallingEnd shows the game-over popup.
        brokenView.setCallback(object : BrokenCallback() {
            override fun onFalling(v: View) {
                (v.parent as ViewGroup).removeView(v)
            }

            override fun onFallingEnd(v: View) {
                showGameOverPopup()
            }
        })

        val gameId = intent.getStringExtra("gameId")
        val game = GameCache.getInstance().getGame(gameId)
        if (game == null) {
            Debugging.logError(getLogTag(), "Failed to load game, matchId= $gameId")
            finish()
            return
        } else {
            this.game = game
        }
        // prepare runs on the cached game before its colors and scores are read.
        game.prepare()

        player1Color = this.game.getPlayerColor(0)
        player2Color = this.game.getPlayerColor(1)

        val notificationType = intent.getIntExtra("notificationType", 0)
        // 110 is the value that handleBroadcast routes to chat; here it opens the chat screen 750
        // ms after creation.
        if (notificationType == 110) {
            runDelayed(750) { openChatDelayed(this@GameActivity) }
        }

        /********** Here's where the UI is intialized **********/

        val isSmallScreen = Utils.isSmallScreen(this)
        Debugging.log(getLogTag(), "GAME: isSmallScreen=$isSmallScreen")
        Debugging.log(getLogTag(), "GAME: screenHeight=${Utils.getScreenHeight()} screenWidth=${Utils.getScreenWidth()}")

        val screenWidthPx = screenWidth()
        // Avatars are 60 dp at 320 dp wide or less, 110 dp from 800 dp wide or from 700 dp wide in
        // landscape, and 80 dp otherwise. Example for the centered xPos below: 1080 px at density
        // 3 with 80 dp avatars gives (1080 - 576) / 2 = 252.
        avatarSize = 80
        if (Utils.getScreenWidthDp() <= 320) {
            avatarSize = 60
        } else if (Utils.getScreenWidthDp() >= 800) {
            avatarSize = 110
        } else if (Utils.getScreenWidthDp() >= 700 && Utils.isLandscape()) {
            avatarSize = 110
        }

        // Leftmost X-coordinate so the two avatars are centered.
        val xPos = (screenWidthPx - (Utils.dpToPx(avatarSize.toDouble()) * 2 + Utils.dpToPx(32.0))) / 2

        var yPos = Utils.dpToPx(60.0)
        when {
            Utils.getScreenWidthDp() >= 800 -> if (Utils.isLandscape()) {
                yPos = Utils.dpToPx(150.0)
            }
            Utils.getScreenWidthDp() >= 700 -> if (Utils.isLandscape()) {
                yPos = Utils.dpToPx(100.0)
            }
        }

        readTransitionStartValues(intent)

        gameBinding.run {
            val backgroundColor = ThemeHelper.myColor

            titleText.typeface = FontHelper.bold()
            if (hasGroup(this@GameActivity.game.groupId)) {
                titleText.text = GroupCache.getGroup(this@GameActivity.game.groupId).name
            }

            scoreText.typeface = FontHelper.bold()
            // Tapping the score text clears the word; a long press saves the selection and leaves.
            scoreText.setOnClickListener { v -> onPlayer1ScoreClick(this@GameActivity, v) }
            scoreText.setOnLongClickListener { v -> onPlayer1ScoreLongClick(this@GameActivity, v) }

            // statusText works as the submit button: white bold text on a rounded myColor
            // background, which refreshStateAndScore retints as the word changes.
            statusText.apply {
                typeface = FontHelper.bold()
                setTextColor(Color.WHITE)
                background = createButtonBackground(backgroundColor)
                setOnClickListener { v -> onSubmitButtonClick(this@GameActivity, v) }
            }

            gameIcon.setOnClickListener { v -> onCloseClick(this@GameActivity, v) }

            nextIcon.setOnClickListener { v -> onMenuButtonClick(this@GameActivity, v) }

            gameBoard.run {
                setGameBoardListener(gameBoardListener)
                addViewAt(player1Binding.root, xPos, yPos)
                addViewAt(player2Binding.root, Utils.dpToPx(avatarSize + 32.0) + xPos, yPos)
            }

            player1Binding.run {
                val player = this@GameActivity.game.participants[0]

                icon.setInGameActivity(true)
                icon.setBackgroundColor(player1Color)
                if (!TextUtils.isEmpty(player.getAvatarUrl())) {
                    ImageHelper.loadImage(player.getAvatarUrl(), this@GameActivity, icon)
                }
                label.text = String.format(Locale.US, "%d", this@GameActivity.game.getScore(0))
                label.typeface = FontHelper.bold()

                root.setOnClickListener { v -> onPlayer1AvatarClick(this@GameActivity, v) }
            }

            player2Binding.run {
                val player = this@GameActivity.game.participants[1]

                icon.setInGameActivity(true)
                icon.setBackgroundColor(player2Color)
                if (!TextUtils.isEmpty(player.getAvatarUrl())) {
                    ImageHelper.loadImage(player.getAvatarUrl(), this@GameActivity, icon)
                }
                label.text = String.format(Locale.US, "%d", this@GameActivity.game.getScore(1))
                label.typeface = FontHelper.bold()

                root.setOnClickListener { v -> onPlayer2AvatarClick(this@GameActivity, v) }
            }

            runDelayed(150) { showInitialTurnIndicator(this@GameActivity) }

            // The mini board must exist before waitForLayout is called, since waitForLayout
            // returns at once without it.
            setupSharedContentTransition()
            updateChatIcons(xPos, yPos)
            waitForLayout()
        }
    }

    /**
     * Cancels this match's notification, whose id is the hash of the match id, then fetches fresh
     * match details. A pending notification type is handled and cleared, and the rest is skipped.
     * Otherwise the cache is updated, a game that differs is refreshed and relocked, and the first
     * resume runs handleExitRequest.
     */
    override fun onResume() {
        Debugging.log(getLogTag(), "GAME: onResume")
        super.onResume()

        chatOpened = false

        val game = this.game

        // Clear any notification for the current game.
        val notificationId = game.matchId.hashCode()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)

        lifecycleScope.launch {
            // A null result skips everything in the block below.
            val updated = updateMatchDetails(game.matchId)
            updated?.let { match ->
                Debugging.log(getLogTag(), "GAME: onResume(), updateMatchDetails - mNotificationType = $pendingNotificationType")
                if (pendingNotificationType != 0) {
                    // Call actions depending on notification type.
                    when (pendingNotificationType) {
                        101 -> handleYourTurnAction(match)
                        103 -> handleGameOverAction(match)
                        110 -> handleChatMessage(match)
                    }
                    // Clear the flag and return.
                    pendingNotificationType = 0
                    return@launch
                }

                GameCache.getInstance().update(match)

                // A non-zero result from compareDetails counts as a mismatch, which is also logged
                // as an event carrying the user and match ids.
                if (game.compareDetails(match) != 0) {
                    game.updateFrom(match)

                    val extra = hashMapOf<String, String?>().apply {
                        put("userName", Utils.getUsername())
                        put("userId", Utils.getUserId())
                        put("matchId", game.matchId)
                    }
                    QuabetraApp.logEvent("gameDetailsDoNotMatch", extra)
                    Debugging.log(getLogTag(), "GAME: game details do not match, refresh board")

                    lockLetters()
                    refreshStateAndScore()
                    adjustTurnIndicatorToCurrentPlayer(AdjustDirection.ChangePlayer)
                } else {
                    Debugging.log(getLogTag(), "GAME: game details match, take no action")
                }

                if (refreshOnResume) {
                    refreshOnResume = false
                    handleExitRequest()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The app widgets are refreshed each time the screen goes to the background.
        QuabetraApp.updateAppWidgets()
    }

    /**
     * Hides the letters behind the mini board and starts the exit animation 50 ms later on the UI
     * handler.
     */
    public override fun leaveScreen() {
        setupSharedContentTransition()
        QuabetraApp.postToUiHandlerDelayed({ runExitAnimation() }, 50)
        QuabetraApp.soundHelper.playSound(R.raw.swoosh2)
    }

    /**
     * Runs MatchDetail synchronously on the IO dispatcher and returns its getGame result, which
     * may be null.
     */
    private suspend fun updateMatchDetails(matchId: String): Game? {
        return withContext(Dispatchers.IO) {
            Debugging.log(getLogTag(), "GAME: updateMatchDetails() matchId=$matchId")
            val detail = MatchDetail(matchId, null)
            detail.run()
            Debugging.log(getLogTag(), "GAME: updateMatchDetails() complete")
            detail.getGame()
        }
    }

    private fun openChatDelayed(activity: GameActivity) {
        activity.openChatActivity()
    }

    /**
     * Shows the chat-unavailable message when chat is blocked for this game; otherwise opens chat
     * with both players' ids, avatars, colors and mute flags, and sets chatOpened.
     */
    private fun openChatActivity() {
        if (game.isChatUnavailable()) {
            showMessage(getString(R.string.chat_unavailable_title), getString(R.string.chat_unavailable_message), getString(R.string.button_ok), null)
        } else {
            val intent = Intent(this, ChatActivity::class.java).apply {
                putExtra("matchId", game.matchId)
                putExtra("opponentUserid", game.getOpponentUserId())
                putExtra("my-avatar-url", game.getMyAvatarUrl())
                putExtra("opp-avatar-url", game.getOpponentAvatarUrl())
                putExtra("my-color", ThemeHelper.myColor)
                putExtra("opp-color", ThemeHelper.opponentColor)

                val myIndex = game.getMyIndex()
                val opponentIndex = game.getOpponentIndex()
                putExtra("chatMuted", game.participants[myIndex].chatMuted)
                putExtra("opponentChatMuted", game.participants[opponentIndex].chatMuted)
            }
            startActivityLogged(this, intent)
            chatOpened = true
        }
    }

    /**
     * Returns the selection to the board, copies the final state, logs the end of the game and
     * posts the game-over sequence to the UI handler.
     */
    private fun handleGameOverAction(game: Game) {
        Debugging.log(getLogTag(), "GAME: handleGameOverAction")
        updateGameState(true)
        this.game.updateFrom(game)

        QuabetraApp.sendAnalyticsEvent("gameEnd", null)

        QuabetraApp.postToUiHandler { finishGameOverSequence(this) }
    }

    /**
     * Copies the update and, unless chat is open, refreshes the badges from the left avatar's
     * current position.
     */
    private fun handleChatMessage(game: Game) {
        Debugging.log(getLogTag(), "GAME: handleChatMessage")
        this.game.updateFrom(game)
        if (!chatOpened) {
            updateChatIcons(player1Binding.root.x.toInt(), player1Binding.root.y.toInt())
        }
    }

    /**
     * Copies the new state at once. After 500 ms it locks the tiles, adds the letters still in
     * wordContainer to the game's selection again and refreshes. The "your turn" message names
     * both last words, and its button shakes the opponent's word on the board. animatingYourTurn
     * is cleared right after the message is shown, not when it closes.
     */
    private fun handleYourTurnAction(game: Game) {
        Debugging.log(getLogTag(), "GAME: handleYourTurnAction()")

        animatingYourTurn = true

        this.game.updateFrom(game)

        lifecycleScope.launch {
            delay(500)
            lockLetters()
            for (letter in wordContainer.getLetters()) {
                this@GameActivity.game.addLetterSelection(letter)
            }

            refreshStateAndScore()

            // The arrow moves only when no word is in progress.
            if (wordContainer.isEmpty) {
                adjustTurnIndicatorToCurrentPlayer(AdjustDirection.ChangePlayer)
            }

            val myLastWord = this@GameActivity.game.getMyLastWord()
            val sb = SpannableStringBuilder()
            sb.append("You")
            sb.setSpan(CustomTypefaceSpan("", FontHelper.bold()), 0, sb.length, 0)
            if (!TextUtils.isEmpty(myLastWord.word)) {
                sb.append(" played ")
                val start = sb.length
                val myWord = myLastWord.word.uppercase(Locale.ENGLISH)
                sb.append(myWord)
                sb.setSpan(HighlightWordSpan(this@GameActivity, myLastWord), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                sb.append(" passed your turn,")
            }

            sb.append("\n")

            val opponentLastWord = this@GameActivity.game.getOpponentLastWord()
            var start: Int = sb.length
            sb.append(this@GameActivity.game.opponentName)
            sb.setSpan(CustomTypefaceSpan("", FontHelper.bold()), start, sb.length, 0)
            if (!TextUtils.isEmpty(opponentLastWord.word)) {
                sb.append(" played ")
                start = sb.length
                val opponentWord = opponentLastWord.word.uppercase(Locale.ENGLISH)
                sb.append(opponentWord)
                sb.setSpan(SecondaryWordSpan(this@GameActivity, opponentLastWord), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                sb.append(" passed their turn.")
            }
            showMessage(getString(R.string.your_turn), sb, getString(R.string.button_ok)) { i ->
                shakePlayedWord(opponentLastWord, this@GameActivity, i)
            }
            animatingYourTurn = false
        }
    }

    /**
     * The button id i is not used, and any error is logged.
     */
    private fun shakePlayedWord(playedWord: PlayedWord, activity: GameActivity, i: Int) {
        try {
            val ids = playedWord.getTileIds(activity.game)
            for (id in ids) {
                activity.gameBinding.gameBoard.findLetterById(id)?.shake()
            }
        } catch (e: Exception) {
            Debugging.logException(e)
        }
    }

    /**
     * Locks the tiles and refreshes before the final board, so the scores on screen are the final
     * ones when the board breaks; the Down adjustment hides the arrow once the game reports
     * finished.
     */
    private fun finishGameOverSequence(activity: GameActivity) {
        activity.lockLetters()
        activity.refreshStateAndScore()
        activity.showFinalBoard()
        activity.adjustTurnIndicatorToCurrentPlayer(AdjustDirection.Down)
    }

    private fun showInitialTurnIndicator(activity: GameActivity) {
        activity.adjustTurnIndicatorToCurrentPlayer(AdjustDirection.Initial)
    }

    /**
     * Calling overridePendingTransition(0, 0) after finish turns off the system's closing
     * animation, because the board animation has already played.
     */
    private fun onExitAnimationEnd(activity: GameActivity) {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
        activity.overridePendingTransition(0, 0)
    }

    /**
     * Only button2, the send button, composes a mail, with the template's placeholders filled by
     * the word, version, user, opponent and match id. Nothing happens when no app can handle the
     * send intent.
     */
    private fun onFeedbackEmailConfirmed(activity: GameActivity, word: String, id: Int) {
        // User chose to send, so launch the default mail app.
        if (id == R.id.button2) {
            // Fill in the word, app version, user, opponent and game id.
            val game = activity.game
            val body = activity.getString(R.string.incorrect_word_message)
                    .replace("{WORD}", word)
                    .replace("{VERSION}", Utils.getVersionName() + " (" + Utils.getVersionCode() + ")")
                    .replace("{USER}", Utils.getUsername())
                    .replace("{OPPONENT}", game.opponentName)
                    .replace("{GAMEID}", game.matchId)

            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                type = "*/*"
                putExtra(Intent.EXTRA_EMAIL, listOf(activity.getString(R.string.feedback_email_address)).toTypedArray())
                putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_email_subject))
                putExtra(Intent.EXTRA_TEXT, body)
            }

            if (emailIntent.resolveActivity(activity.packageManager) != null) {
                startActivityLogged(
                        activity, emailIntent
                )
            }
        }
    }

    /**
     * showConfirmation takes the cancel title before the confirm title, and each follow-up acts
     * only on button1, the confirm button. menu_replay lists the played words, menu_ok opens the
     * opponent's profile, menu_hide broadcasts remove_game for this match and leaves, and
     * menu_share only logs.
     */
    private fun onGameMenuItemSelected(activity: GameActivity, id: Int) {
        when (id) {
            R.id.menu_cancel_turn -> activity.showConfirmation(
                    activity.getString(R.string.about_to_decline_game).replace("{playername}", activity.game.opponentName),
                    null, activity.getString(R.string.button_cancel), activity.getString(R.string.decline_game))
            { i: Int -> onDeclineGameConfirmed(activity, i) }

            R.id.menu_cancel -> activity.showConfirmation(activity.getString(R.string.delete_game_message), null, activity.getString(R.string.button_cancel), activity.getString(R.string.delete_game))
            { i: Int -> onPlayerActionConfirmed(activity, i) }

            R.id.menu_new -> activity.showConfirmation("Would you like to swap this board for a new one?", null, "No", "Yes")
            { i: Int -> onSwapBoardConfirmed(activity, i) }

            R.id.menu_skip_turn -> activity.showConfirmation("Are you sure you want to pass your turn?", null, "Cancel", "Pass Turn")
            { i: Int -> onPassTurnConfirmed(activity, i) }

            R.id.menu_replay -> activity.showPlayedWordsPopup()

            R.id.menu_ok -> {
                val intent = Intent(activity, QuabetraActivity::class.java).apply {
                    putExtra("classname", ProfileFragment::class.java.name)
                    putExtra("player-name", activity.game.opponentName)
                    putExtra("userid", activity.game.getOpponentUserId())

                    if (activity.hasGroup(activity.game.groupId)) {
                        putExtra("groupid", activity.game.groupId)
                    }
                }
                startActivityLogged(activity, intent)
            }

            R.id.diagnostics -> activity.reportPlayer(activity.game.getOpponentUserId())

            R.id.menu_hide -> {
                val intent = Intent("com.quabetra.letterpress.remove_game")
                intent.putExtra("matchid", activity.game.matchId)
                activity.sendBroadcast(intent)
                activity.leaveScreen()
            }

            R.id.menu_nudge -> activity.showConfirmation("Are you sure you want to resign the game?", null, "Cancel", "Resign")
            { i: Int -> onResignConfirmed(activity, i) }

            R.id.menu_share -> QuabetraApp.logEvent("viewShareReplay", null)
        }
    }

    /**
     * Deletes the game and leaves on success; on an error the player stays here and sees the
     * message. A finishing activity ignores the reply.
     */
    private fun onPlayerActionConfirmed(activity: GameActivity, i: Int) {
        if (i == R.id.button1) {
            activity.showProgress()
            activity.game.deleteGame(object : SimpleHttpListener() {
                override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
                    if (activity.isFinishing) {
                        return
                    }
                    activity.hideProgress()
                    if (!ps.isSuccess()) {
                        activity.showRequestError(ps, completionCode, null)
                        return
                    }
                    activity.leaveScreen()
                }
            })
        }
    }

    /**
     * Same flow as onPlayerActionConfirmed, with a decline request.
     */
    private fun onDeclineGameConfirmed(activity: GameActivity, i: Int) {
        if (i == R.id.button1) {
            activity.showProgress()
            activity.game.declineGame(object : SimpleHttpListener() {
                override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
                    if (activity.isFinishing) {
                        return
                    }
                    activity.hideProgress()
                    if (!ps.isSuccess()) {
                        activity.showRequestError(ps, completionCode, null)
                        return
                    }
                    activity.leaveScreen()
                }
            })
        }
    }

    /**
     * The swap gives the game new letters, so the board is rebuilt with the letters flying in
     * from the center.
     */
    private fun onSwapBoardConfirmed(activity: GameActivity, i: Int) {
        // updateMatchFromMenu runs on IO, and the progress is hidden on the main thread
        // afterwards.
        if (i == R.id.button1) {
            activity.showSpinner()
            lifecycleScope.launch(Dispatchers.IO) {
                updateMatchFromMenu(activity)
                withContext(Dispatchers.Main) {
                    activity.hideProgress()
                }
            }
        }
    }

    private fun onPassTurnConfirmed(activity: GameActivity, i: Int) {
        if (i == R.id.button1) {
            activity.passTurn()
        }
    }

    /**
     * Same flow again with a resign request; the false argument is passed to game.resign
     * unchanged.
     */
    private fun onResignConfirmed(activity: GameActivity, i: Int) {
        if (i == R.id.button1) {
            activity.showProgress()
            activity.game.resign(false, object : SimpleHttpListener() {
                override fun onRequestFinished(ps: ServerBase, completionCode: Int) {
                    if (activity.isFinishing) {
                        return
                    }
                    activity.hideProgress()
                    if (!ps.isSuccess()) {
                        activity.showRequestError(ps, completionCode, null)
                        return
                    }
                    activity.leaveScreen()
                }
            })
        }
    }

    private fun onGameOverPopupSelected(activity: GameActivity, id: Int) {
        when (id) {
            R.id.menu_rematch -> {
                // requestRematch blocks on IO. On success the main thread swaps in the new game,
                // rebuilds the board with the letters flying in from the center and moves the
                // arrow; a null rematch changes nothing.
                lifecycleScope.launch(Dispatchers.IO) {
                    val rematch = activity.game.requestRematch()
                    withContext(Dispatchers.Main) {
                        if (rematch != null) {
                            activity.game = rematch
                            activity.buildLetterBoard(true)
                            activity.refreshStateAndScore()
                            activity.adjustTurnIndicatorToCurrentPlayer(AdjustDirection.ChangePlayer)
                        }
                    }
                }
            }

            R.id.menu_replay -> activity.showPlayedWordsPopup()

            R.id.menu_ok -> {
                val intent = Intent(activity, QuabetraActivity::class.java).apply {
                    putExtra("classname", ProfileFragment::class.java.name)
                    putExtra("player-name", activity.game.opponentName)
                    putExtra("userid", activity.game.getOpponentUserId())

                    if (activity.hasGroup(activity.game.groupId)) {
                        putExtra("groupid", activity.game.groupId)
                    }
                }
                startActivityLogged(activity, intent)
            }

            R.id.diagnostics -> activity.reportPlayer(activity.game.getOpponentUserId())

            // Broadcasts remove_game for this match and then leaves; menu_close only logs.
            R.id.menu_cancel -> {
                val intent = Intent("com.quabetra.letterpress.remove_game")
                intent.putExtra("matchid", activity.game.matchId)
                activity.sendBroadcast(intent)
                activity.leaveScreen()
            }

            R.id.menu_close -> QuabetraApp.logEvent("viewShareReplay", null)
        }
    }

    private fun onBadWordsSettingsSelected(activity: GameActivity, id: Int) {
        // button2 is the "Modify Settings" button, and the settings screen reports back through
        // activityResultLauncher.
        if (id == R.id.button2) {
            val intent = Intent(activity, QuabetraActivity::class.java).apply {
                putExtra("classname", BadWordsFragment::class.java.name)
            }
            activity.activityResultLauncher.launch(intent)
        }
    }

    /********** User Interface Methods **********/

    // Clears the selected letters.
    private fun onPlayer1ScoreClick(activity: GameActivity, v: View) {
        QuabetraApp.soundHelper.playClick()
        // Ignored while the your-turn update is running.
        if (activity.animatingYourTurn) {
            return
        }
        activity.updateGameState(true)
    }

    // Saves the current selection and leaves the game.
    private fun onPlayer1ScoreLongClick(activity: GameActivity, v: View): Boolean {
        // Stores the encoded selection and the word under keys that include the match id;
        // restoreSavedState reads them on the next visit. Returning true consumes the long press.
        val savedState = activity.game.getSelectionState()
        Utils.putIntPref("saved-state-" + activity.game.matchId, savedState)
        Utils.putStringPref("saved-word-" + activity.game.matchId, activity.wordContainer.getWord())
        activity.leaveScreen()
        return true
    }

    /**
     * Ongoing games open the game menu; finished games, and games where isInProgress is true, open
     * the game-over popup.
     */
    private fun onMenuButtonClick(activity: GameActivity, v: View) {
        QuabetraApp.soundHelper.playClick()
        if (!activity.game.isFinished && !activity.game.isInProgress) {
            activity.showGameMenuPopup()
            return
        }
        activity.showGameOverPopup()
    }

    private fun onSubmitButtonClick(activity: GameActivity, v: View) {
        activity.onClickSubmit()
    }

    private fun onCloseClick(activity: GameActivity, v: View) {
        QuabetraApp.soundHelper.playClick()
        activity.leaveScreen()
    }

    /**
     * The left avatar is participant 0. When that is the local player, their own last word is
     * shown; otherwise the opponent's is.
     */
    private fun onPlayer1AvatarClick(activity: GameActivity, v: View) {
        if (Utils.getUserId() == activity.game.participants[0].userId) {
            activity.showMyLastWordPopup(v)
            return
        }
        activity.showOpponentLastWordPopup(v)
    }

    private fun onPlayer2AvatarClick(activity: GameActivity, v: View) {
        if (Utils.getUserId() == activity.game.participants[1].userId) {
            activity.showMyLastWordPopup(v)
            return
        }
        activity.showOpponentLastWordPopup(v)
    }

    /**
     * Opening chat drops the badge; updateChatIcons creates it again when needed.
     */
    private fun onRightChatIconClick(activity: GameActivity, b: ActivityGameBinding, v: View) {
        activity.openChatActivity()
        b.gameBoard.removeView(activity.rightChatIcon)
        activity.rightChatIcon = null
    }

    private fun onLeftChatIconClick(activity: GameActivity, b: ActivityGameBinding, v: View) {
        activity.openChatActivity()
        b.gameBoard.removeView(activity.leftChatIcon)
        activity.leftChatIcon = null
    }

    /**
     * getScreenWidth comes from the base activity.
     */
    private fun screenWidth(): Int = getScreenWidth()

    /**
     * Uses the same progress indicator as showProgress.
     */
    private fun showSpinner() {
        showProgress()
    }

    /**
     * The confirming choice is the first button, so the handlers act on R.id.button1; the cancel
     * choice reports R.id.button2.
     */
    private fun showConfirmation(title: String, message: CharSequence?, cancelButtonName: String, confirmButtonName: String, listener: Message.OnClickMessageButtonListener) {
        showMessageWithButtons(title, message, confirmButtonName, cancelButtonName, listener)
    }

    /**
     * Opens an email to the feedback address naming the reported player, the reporter and this
     * game, when some app can send it.
     */
    private fun reportPlayer(userId: String) {
        EmailIntentBuilder.from(this).addTo(getString(R.string.feedback_email_address)).setSubject("Player report")
            .setBody("Reported player: $userId\nPlayer: ${Utils.getUsername()}\nGame: ${game.matchId}").send()
    }

    /**
     * Chooses how adjustTurnIndicatorToCurrentPlayer moves the arrow: Initial adds it and flies it
     * in, Down sinks and fades it, Up lifts and hides it, and ChangePlayer moves and recolors it.
     */
    enum class AdjustDirection {
        Initial, Down, Up, ChangePlayer
    }

    companion object {
        /**
         * Read by canDisplayNextAd; kept in the companion so that it outlives any one instance of
         * the screen.
         */
        var lastAdTime: Long = 0
        /**
         * The ad interval in milliseconds, derived from Constants.adIntervalSeconds.
         */
        private val timeBetweenAds = 1000L * Constants.adIntervalSeconds

        /**
         * Stored in preferences so it persists; a value of 0 or no value falls back to the screen
         * height. Example: after setControllerHeight(1600), the board is laid out against 1600
         * instead of the screen height.
         */
        var boardHeight: Int
            get() {
                val height = Utils.getIntPref("gameboardHeight", 0)
                return if (height == 0) Utils.getScreenHeight() else height
            }
            set(value) {
                Utils.putIntPref("gameboardHeight", value)
            }

        /**
         * The keys match the property names passed to getScaleFactor.
         */
        private fun writeSize(bundle: Bundle, view: View) {
            bundle.putInt("width", view.width)
            bundle.putInt("height", view.height)
        }

        /**
         * Stores screen coordinates under x and y, the keys that getIntDelta reads.
         */
        private fun writePosition(bundle: Bundle, view: View) {
            val p = IntArray(2)
            view.getLocationOnScreen(p)
            bundle.putInt("x", p[0])
            bundle.putInt("y", p[1])
        }

        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        // The listeners and helpers beside this screen reach its state through these.
        fun getGame(activity: GameActivity): Game = activity.game

        /**
         * These forward to private members so that callers outside this class can reach them.
         */
        fun buildLetterBoardFor(activity: GameActivity, animateFromCenter: Boolean) {
            activity.buildLetterBoard(animateFromCenter)
        }

        fun checkDisplayAdFor(activity: GameActivity) {
            activity.checkDisplayAd()
        }

        /**
         * Lets outside code set or clear the flag that blocks exits while a turn is being
         * submitted.
         */
        fun setSubmitting(activity: GameActivity, submitting: Boolean) {
            activity.turnSubmitting = submitting
        }

        /**
         * The game list passes the height of its view, which the board then fills.
         */
        fun setControllerHeight(height: Int) {
            boardHeight = height
        }
    }
}

/**
 * Forwards to the public member of the activity.
 */
fun handleWordLookupFor(activity: GameActivity, word: String) {
    activity.handleWordLookup(word)
}

fun validateBadWordsFilterFor(activity: GameActivity, letters: ArrayList<Letter>, opponentIndex: Int) {
    activity.validateBadWordsFilter(letters, opponentIndex)
}

fun showProperNounPopupFor(activity: GameActivity, word: String) {
    activity.showProperNounPopup(word)
}

fun submitTurnFor(activity: GameActivity, letters: ArrayList<Letter>) {
    activity.submitTurn(letters)
}

fun showNotInDictionaryFor(activity: GameActivity, word: String) {
    activity.showNotInDictionaryPopup(word)
}

fun adjustTurnIndicatorFor(activity: GameActivity, direction: GameActivity.AdjustDirection) {
    activity.adjustTurnIndicatorToCurrentPlayer(direction)
}

/**
 * The break animation for board, or null when the broken view gives no animator.
 */
suspend fun breakMiniBoardFor(activity: GameActivity, board: MiniBoard, point: Point): Animator? {
    // The as? cast also turns a result that is not an Animator into null.
    return activity.breakMiniBoard(board, point) as? Animator
}
