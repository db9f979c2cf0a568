/*
 * Drives the home screen that lists the player's matches in sections and offers a slide-down panel
 * for filtering them by group. The companion registers four activity-result launchers on
 * MainActivity, and that must happen before any of them is used. When GameActivity returns,
 * shouldShowSafeguard allows a safeguard popup at most once past 3 days and once past 30 days
 * after install. Construction inflates the layout, wires the listeners, may queue a welcome or
 * push-permission popup and loads dictionaries; it then calls refreshContent, which rebinds the
 * rows and, under time throttles, sends ListMatches and ListGroups requests whose listeners
 * receive the results. MatchListAdapter rebuilds its rows from GameCache, and GroupListAdapter
 * builds its rows from GroupCache and the stored group; both extend GameListAdapter, which
 * inflates each view type through a throwaway item instance.
 */
package com.quabetra.letterpress.controller

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quabetra.letterpress.Constants
import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R
import com.quabetra.letterpress.RegistrationIntentService
import com.quabetra.letterpress.QuabetraApp
import com.quabetra.letterpress.Utils
import com.quabetra.letterpress.activity.AbsBaseActivity
import com.quabetra.letterpress.activity.GameActivity
import com.quabetra.letterpress.activity.MainActivity
import com.quabetra.letterpress.activity.MoreActivity
import com.quabetra.letterpress.activity.QuabetraActivity
import com.quabetra.letterpress.adapter.LeftAlignedTextItem
import com.quabetra.letterpress.adapter.ListItem
import com.quabetra.letterpress.data.Game
import com.quabetra.letterpress.data.GameCache
import com.quabetra.letterpress.data.Group
import com.quabetra.letterpress.data.GroupCache
import com.quabetra.letterpress.data.ImageCache
import com.quabetra.letterpress.data.Player
import com.quabetra.letterpress.data.PlayerCache
import com.quabetra.letterpress.data.TurnCounts
import com.quabetra.letterpress.fragment.GroupPlayFragment
import com.quabetra.letterpress.fragment.How2PlayFragment
import com.quabetra.letterpress.fragment.ManageAccountFragment
import com.quabetra.letterpress.fragment.ManageMyGroupFragment
import com.quabetra.letterpress.fragment.NewGameFragment
import com.quabetra.letterpress.fragment.StatisticsFragment
import com.quabetra.letterpress.helper.AnimationUtils
import com.quabetra.letterpress.helper.DictionaryHelper
import com.quabetra.letterpress.helper.FontHelper
import com.quabetra.letterpress.helper.ImageHelper
import com.quabetra.letterpress.helper.SimpleAnimationListener
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.helper.ThemeHelper
import com.quabetra.letterpress.server.ListGroups
import com.quabetra.letterpress.server.ListMatches
import com.quabetra.letterpress.server.RemoveCompleted
import com.quabetra.letterpress.server.ServerBase
import com.quabetra.letterpress.widget.AvatarIcon
import com.quabetra.letterpress.widget.MiniBoard
import com.quabetra.letterpress.widget.RecyclerViewEx
import com.quabetra.letterpress.widget.UnreadChatIcon
import com.swipereveallayout.SwipeRevealLayout
import com.swipyrefreshlayout.SwipyRefreshLayout
import com.swipyrefreshlayout.SwipyRefreshLayoutDirection
import com.zys.brokenview.BrokenAnimator
import com.zys.brokenview.BrokenCallback
import com.zys.brokenview.BrokenConfig
import com.zys.brokenview.BrokenView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Suppresses the lint warning for the whole-list notifyDataSetChanged calls in reloadData and in
 * both reload methods. The constructor is private, so instances come only from newController or
 * createController.
 */
@SuppressLint("NotifyDataSetChanged")
class GameList private constructor(private val activityContext: Context, delegate: ControllerDelegate) : BaseController() {

    /**
     * The launchers are static, so every GameList shares them and they outlive any single
     * instance. Each is lateinit, and reading one before registerActivityLaunchers has run throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        private lateinit var permissionLauncher: ActivityResultLauncher<String>
        private lateinit var safeguardLauncher: ActivityResultLauncher<Intent>
        private lateinit var how2PlayLauncher: ActivityResultLauncher<Intent>
        private lateinit var gameLauncher: ActivityResultLauncher<Intent>

        @JvmStatic
        fun newController(context: Context, delegate: ControllerDelegate): BaseController {
            return GameList(context, delegate)
        }

        @JvmStatic
        fun createController(context: Context, delegate: ControllerDelegate): BaseController = newController(context, delegate)

        /**
         * Must be called while MainActivity is being created, because AndroidX's
         * registerForActivityResult throws IllegalStateException once the activity has reached
         * STARTED. Calling it again for a new MainActivity replaces all four launchers.
         */
        @JvmStatic
        fun registerLaunchers(activity: MainActivity) = registerActivityLaunchers(activity)

        // The names the listener files launch by. GameActivity's result leads to the safeguard
        // reminder (onGameActivityResult); the safeguard steps' result needs no handling.
        val pushNotificationPermissionLauncher get() = permissionLauncher
        val gameActivityLauncher get() = gameLauncher
        val safeguardAccountLauncher get() = safeguardLauncher

        /**
         * The how2Play and game callbacks capture this activity instance, and they pass it on when
         * starting GameActivity or showing the safeguard popup.
         */
        @JvmStatic
        fun registerActivityLaunchers(activity: MainActivity) {
            permissionLauncher =
                activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { onPermissionResult(it) }
            safeguardLauncher =
                activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onSafeguardResult(it) }
            how2PlayLauncher =
                activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onHow2PlayResult(activity, it) }
            gameLauncher =
                activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onGameActivityResult(activity, it) }
        }

        private fun onPermissionResult(isGranted: Boolean) {
        }

        private fun onSafeguardResult(result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
            }
        }

        /**
         * Only a RESULT_OK result that carries an Intent opens a game; a cancel or a null Intent
         * does nothing. The match id is read from the "matchid" extra and passed on under
         * "gameId"; when that extra is absent, a null id is put.
         */
        private fun onHow2PlayResult(activity: MainActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data

                intent?.let {
                    val matchId = it.getStringExtra("matchid")

                    val gameIntent = Intent(activity, GameActivity::class.java).apply {
                        putExtra("gameId", matchId)
                    }

                    activity.startActivity(gameIntent)
                    // Plays the slide-from-right transition for the newly started GameActivity
                    // instead of the default one.
                    activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
                }
            }
        }


        /**
         * shouldShowSafeguard writes its flags while it decides, so it is called once per result.
         * An approved popup is launched on a fresh main-thread scope rather than on a GameList's
         * scope, so cancelling a controller's scope does not stop it.
         */
        private fun onGameActivityResult(activity: MainActivity, result: ActivityResult) {
            // Runs whatever the game's result code is.
            if (shouldShowSafeguard()) {
                CoroutineScope(Dispatchers.Main).launch {
                    showSafeguardPopup(this, activity)
                }
            }
        }

        /**
         * Allows a reminder for an unsecured account at most twice: once past 3 days after install
         * and once past 30 days. Each threshold's flag is set the moment the threshold first
         * passes, so later calls return false for it. A secured account returns false without
         * touching either flag.
         */
        private fun shouldShowSafeguard(): Boolean {
            var result = false

            if (Preferences.isAccountSecured()) {
                return false
            }

            // Milliseconds since the stored "appinstall" time. With no stored time, the default 0
            // makes this the current epoch time, so both thresholds below are already passed.
            val time = System.currentTimeMillis() - Utils.getLongPref("appinstall", 0L)
            Debugging.log(
                "GameList",
                "timeFromInstall=$time"
            )

            // 86,400,000 ms is one day, so this threshold is 259,200,000 ms. Example: at day 4
            // with neither flag set, the first call sets safeguard24hour and returns true, and
            // later calls return false until 30 days have passed.
            if (time > 3 * 86400000L) {
                if (!Utils.getBooleanPref("safeguard24hour", false)) {
                    Utils.setBooleanPref("safeguard24hour", true)
                    result = true
                }
            }

            // This threshold is 2,592,000,000 ms (30 days). If neither flag was set yet, for
            // example when the first check comes at day 31, this one call sets both flags and
            // returns true, so the popup shows once rather than twice.
            if (time > 30 * 86400000L) {
                if (!Utils.getBooleanPref("safeguard30day", false)) {
                    Utils.setBooleanPref("safeguard30day", true)
                    return true
                }
            }

            return result
        }
    }

    /**
     * Runs the delayed popups and starts the server fetches from the main thread. onViewHidden
     * cancels it, which also stops coroutines still waiting in a delay.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Offset sent with each ListMatches page request. onRefreshDirection sets it to 0 for a top
     * pull and to the cached game count for a bottom pull, and a group switch resets it to 0.
     */
    private var matchOffset: Int = 0
    /**
     * Time of the last match-refresh attempt, used by the 3-second throttle in refreshContent.
     * Group changes set it to 0 so the next refreshContent goes through; switchToGroupWithIntent
     * sets it to now because it fetches on its own.
     */
    var lastMatchRefresh: Long = 0
    /**
     * Time of the last groups fetch or skipped groups attempt, used by the one-minute throttle in
     * refreshContent.
     */
    private var lastGroupRefresh: Long = 0
    /**
     * True while the action-menu confirmation is showing, so showActionMenu does not open a second
     * one; onActionMenuChoice clears it.
     */
    private var actionMenuOpen: Boolean = false
    /**
     * Shows the selected group's name, or the all-games text when no group is selected.
     */
    private var titleView: TextView
    /**
     * Public so that code outside this class can reach the match rows. It must be initialized
     * before init runs, because applyTheme in init calls its reload.
     */
    val matchAdapter = MatchListAdapter()
    private val groupAdapter = GroupListAdapter()

    /**
     * Window-level overlay that builds the shatter animation for removed rows; its callback
     * finishes the removal.
     */
    private val brokenView: BrokenView

    /**
     * The layout is inflated first because applyTheme and every later lookup search it. The steps
     * after the listeners depend on shared preferences: the first launch shows the welcome popup,
     * and later launches check the push permission.
     */
    init {
        view = LayoutInflater.from(activityContext).inflate(R.layout.controller_game_list, null)

        applyTheme()

        // Attaches the shatter overlay to the activity's window, once per controller.
        brokenView = BrokenView.add2Window(getActivity())
        brokenView.setCallback(object : BrokenCallback() {
            override fun onFalling(v: View) {
                Debugging.log("GameList", "BrokenCallback.onFalling()")

                // The overlay board built in removeGame is tagged with its ActiveGameItem.
                // Removing the item and the overlay waits until the board starts to fall.
                if (v.tag is ActiveGameItem) {
                    val gameItem = v.tag as ActiveGameItem
                    matchAdapter.removeGameItem(gameItem)

                    // removeGame added the overlay with addContentView, so its parent is the
                    // activity's content frame.
                    val container = v.parent as ViewGroup
                    container.removeView(v)
                }
            }

            override fun onFallingEnd(v: View) {
                Debugging.log("GameList", "BrokenCallback.onFallingEnd()")
            }
        })

        this.delegate = delegate

        titleView = view.findViewById(R.id.title)
        titleView.typeface = FontHelper.getBoldFont()
        view.findViewById<View>(R.id.title_layout).setOnClickListener { onTitleClicked(this, it) }
        // With a stored group id, the title shows that group's saved name; otherwise it keeps the
        // layout's own text.
        if (!TextUtils.isEmpty(Utils.getCurrentGroupid())) {
            titleView.text = Utils.getCurrentGroupname()
        }

        getView().findViewById<View>(R.id.group_panel_scrim).setOnClickListener { onOverlayClicked(this, it) }

        view.findViewById<View>(R.id.group_panel_backdrop).setOnClickListener { onBackdropClicked(this, it) }

        val title2 = view.findViewById<TextView>(R.id.title2)
        // Starts rotated by 180 degrees; openGroupsSelection and closeGroupsSelection animate its
        // rotation from there.
        title2.rotation = 180f

        val more = view.findViewById<TextView>(R.id.more)
        more.typeface = FontHelper.getBoldFont()
        more.setOnClickListener { onMoreClicked(this, it) }

        val stats = view.findViewById<TextView>(R.id.stats)
        stats.typeface = FontHelper.getBoldFont()
        stats.setOnClickListener { onStatsClicked(this, it) }

        val groupPlay = view.findViewById<TextView>(R.id.group_play)
        groupPlay.typeface = FontHelper.getBoldFont()
        groupPlay.setTextColor(ThemeHelper.accentColor)
        groupPlay.setBackgroundResource(ThemeHelper.accentButtonBackground)
        groupPlay.setOnClickListener { onGroupPlayClicked(this, it) }

        val recyclerView = view.findViewById<RecyclerViewEx>(R.id.list_view_matches)
        recyclerView.setAdapter(matchAdapter)

        view.findViewById<View>(R.id.fab).setOnClickListener { scrollToTop(recyclerView, it) }

        val groupsRecyclerView = view.findViewById<RecyclerViewEx>(R.id.list_view_groups)
        groupsRecyclerView.setAdapter(groupAdapter)

        val shadow = view.findViewById<View>(R.id.title_shadow)

        recyclerView.setScrollViewListener(GameListScrollListener(shadow, this))

        val swipyRefreshLayout = view.findViewById<SwipyRefreshLayout>(R.id.swipyrefreshlayout_games)
        // Both pull directions refresh. A top pull reloads from offset 0, and a bottom pull asks
        // for the page after the cached games (see onRefreshDirection).
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH)
        swipyRefreshLayout.setOnRefreshListener { direction -> onRefreshDirection(direction) }

        // The flag is written inside the coroutine, after the 500 ms delay, so if the scope is
        // cancelled first the welcome popup appears again on the next launch. In this branch the
        // push-permission check waits for the popup's left button.
        if (!Utils.getBooleanPref("welcome-popup-shown", false)) {
            scope.launch {
                delay(500)

                Utils.setBooleanPref("welcome-popup-shown", true)
                val resources = view.resources
                val title = resources.getString(R.string.popup_welcome_title)
                val msg = resources.getString(R.string.popup_welcome_message)
                val button1 = resources.getString(R.string.popup_welcome_properbutton)
                val button2 = resources.getString(R.string.popup_welcome_removebutton)

                showProperNounPopupOrWelcome(title, msg, button1, button2)
            }
        } else {
            checkPushPermission()
        }

        // Loads the dictionaries on a background dispatcher so the main thread is not blocked; the
        // load is skipped when they are already in memory.
        if (!DictionaryHelper.isDictionaryLoaded()) {
            scope.launch(Dispatchers.Default) {
                loadDictionaries()
            }
        }

        // startService throws IllegalStateException when Android refuses to start a service for an
        // app in the background. That failure is ignored and construction continues.
        try {
            val intent = Intent(getActivity(), RegistrationIntentService::class.java)
            getActivity().startService(intent)
        } catch (e: IllegalStateException) {

        }

        // The match throttle lets this first fetch through, since nothing in init has set
        // lastMatchRefresh.
        refreshContent()
    }

    /**
     * The center button opens How2PlayFragment through how2PlayLauncher, and its RESULT_OK result
     * can open a match (onHow2PlayResult). The left button moves on to the push-permission check.
     * Any other id does nothing, so the permission check is not reached on that launch.
     */
    private fun showProperNounPopupOrWelcome(title: String, msg: String, button1: String, button2: String) {
        showTwoButtonMessage(title, msg, button1, button2) {
            when (it) {
                R.id.button_center -> {
                    try {
                        val helpIntent = Intent(getActivity(), QuabetraActivity::class.java)
                        helpIntent.putExtra("classname", How2PlayFragment::class.java.name)
                        // Throwable is caught, so any launch failure, including how2PlayLauncher
                        // never having been registered, is only logged.
                        how2PlayLauncher.launch(helpIntent)
                    } catch (t: Throwable) {
                        Debugging.logException(t)
                    }
                }
                R.id.button_left -> checkPushPermission()
            }
        }
    }

    /**
     * Only rebinds the existing rows so that their age texts refresh; it does not rebuild them
     * from GameCache.
     */
    private fun reloadMatchItems() {
        matchAdapter.reloadData()
    }

    /**
     * Returns the view's screen position and size in pixels under the keys x, y, width and height.
     * Example: a 300 by 200 view drawn at screen point (40, 600) yields x=40, y=600, width=300,
     * height=200.
     */
    fun getViewBoundsOf(view: View): Bundle = view.getBounds()

    private fun View.getBounds(): Bundle {
        val bundle = Bundle()
        val pos = IntArray(2)
        this.getLocationOnScreen(pos)
        bundle.putInt("x", pos[0])
        bundle.putInt("y", pos[1])
        bundle.putInt("width", this.width)
        bundle.putInt("height", this.height)

        return bundle
    }

    /**
     * Acts only on API 33 and later, where POST_NOTIFICATIONS is a runtime permission. While the
     * "push-permission-shown" flag is false, an explanation is shown 500 ms later, and dismissing
     * it leads to the permission request.
     */
    private fun checkPushPermission() {
        Debugging.log("GameList", "checkDisplayPushNotificationPermission()")
        if (Build.VERSION.SDK_INT >= 33) {
            if (!Utils.getBooleanPref("push-permission-shown", false)) {
                scope.launch {
                    delay(500)

                    val resources = view.resources
                    val title = resources.getString(R.string.popup_push_permission_title)
                    val msg = resources.getString(R.string.popup_push_permission_message)
                    val button = resources.getString(R.string.popup_push_permission_button)

                    showMessage(title, msg, button) {
                        showPushPermissionChoice(it)
                    }
                }
            }
        }
    }

    /**
     * The permission request is made whichever button id the message reports.
     */
    private fun showPushPermissionChoice(id: Int) {
        scope.launch {
            requestNotificationPermission()
        }
    }

    /**
     * Slides the panel up first. Only when that animation ends are the title colors restored, the
     * backdrop and scrim faded out and the title2 rotation started.
     */
    private fun closeGroupsSelection() {
        val scrim = getView().findViewById<View>(R.id.group_panel_scrim)
        val title2 = getView().findViewById<TextView>(R.id.title2)
        val backdrop = getView().findViewById<View>(R.id.group_panel_backdrop)
        val container = getView().findViewById<FrameLayout>(R.id.group_panel_container)
        AnimationUtils.slideUp(container, listener = object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                view.findViewById<TextView>(R.id.title).setTextColor(ThemeHelper.textColor)
                title2.setTextColor(ThemeHelper.textColor)
                AnimationUtils.fadeOut(backdrop)
                AnimationUtils.fadeOut(scrim)
                AnimationUtils.rotate(title2, 0f, 220f, listener = CloseGroupsListener(title2))
            }
        })
    }

    /**
     * The view's tag must be the ActiveGameItem to remove; any other tag throws
     * ClassCastException, which is caught and logged. With the break effect on, a MiniBoard copy
     * of the game is laid over the row and shattered, and the item itself is removed later in
     * BrokenCallback.onFalling. With the effect off, the item is removed at once.
     */
    private fun removeGame(view: View) {
        try {
            val gameItem = view.tag as ActiveGameItem

            if (Preferences.isBreakEffectEnabled()) {
                val board = MiniBoard(getActivity())
                board.setGame(gameItem.getGame())
                board.tag = gameItem

                // Left and top offsets are summed up the parent chain, so the overlay's margins
                // place it over the row inside the content frame.
                val left = getAbsoluteLeft(view)
                val top = getAbsoluteTop(view)
                // The shatter point is the row's center. Example: a 1080 by 400 row at left 0 and
                // top 300 gives (540, 500); with the status bar shown and 24 dp equal to 72 px at
                // density 3, y becomes 428.
                val point = Point(view.width / 2 + left, view.height / 2 + top)
                if (Preferences.isStatusBarShown()) {
                    point.y -= Utils.dpToPx(24.toDouble())
                }

                val rlp = FrameLayout.LayoutParams(view.width, view.height)
                rlp.leftMargin = left
                rlp.topMargin = top

                getActivity().addContentView(board, rlp)

                scope.launch {
                    // runCatching discards any exception thrown while building or starting the
                    // animator.
                    delay(100)

                    runCatching {
                        val animator = runBrokenAnimationAsync(board, point)
                        if (animator != null) {
                            animator.start()
                        } else {
                            val group = board.parent as ViewGroup
                            group.removeView(board)
                        }
                    }
                }
            }
            else {
                matchAdapter.removeGameItem(gameItem)
            }
        } catch (ex: Exception) {
            Debugging.logException(ex)
        }
    }

    /**
     * Builds the animator on Dispatchers.Default, then resumes in the caller's main-thread
     * coroutine, where start is called.
     */
    private suspend fun runBrokenAnimationAsync(board: MiniBoard, point: Point): BrokenAnimator? {
        return withContext(Dispatchers.Default) {
            brokenView.createAnimator(board, point, BrokenConfig())
        }
    }

    /**
     * Adds this view's left offset to each ancestor's offset until it reaches the view whose
     * parent is the root view; that view's offset is the last one added. Example: a row at left 16
     * inside a list at left 8, where the list's parent is the root, gives 24.
     */
    private fun getAbsoluteLeft(myView: View): Int {
        return if (myView.parent == myView.rootView)
            myView.left
        else
            myView.left + getAbsoluteLeft(myView.parent as View)
    }

    /**
     * Same walk as getAbsoluteLeft, for top offsets. Example: a row at top 250 inside a list at
     * top 120, where the list's parent is the root view, gives 370.
     */
    private fun getAbsoluteTop(myView: View): Int {
        return if (myView.parent == myView.rootView)
            myView.top
        else
            myView.top + getAbsoluteTop(myView.parent as View)
    }

    /**
     * The scrim's visibility is the only record of whether the panel is open, and the title and
     * scrim click handlers toggle on it.
     */
    private val isGroupsPanelVisible: Boolean get() {
        val view = getView().findViewById<View>(R.id.group_panel_scrim)
        return view.visibility == View.VISIBLE
    }

    /**
     * Sizes the panel, rebuilds the group rows, recolors the title to the background color, fades
     * in the backdrop and scrim, and starts the title2 rotation, whose listener also receives the
     * container.
     */
    private fun openGroupsSelection() {
        val scrim = getView().findViewById<View>(R.id.group_panel_scrim)
        val title2 = getView().findViewById<TextView>(R.id.title2)
        val backdrop = getView().findViewById<View>(R.id.group_panel_backdrop)

        val container = getView().findViewById<FrameLayout>(R.id.group_panel_container)
        val rlp = container.layoutParams
        // Two thirds of the screen height minus 40 dp. Example: with a screen height of 2400 and
        // 40 dp equal to 120 px, the height is 1600 - 120 = 1480.
        rlp.height = Utils.getScreenHeight() * 2 / 3 - Utils.dpToPx(40.toDouble())

        groupAdapter.reload()

        titleView.setTextColor(ThemeHelper.backgroundColor)
        title2.setTextColor(ThemeHelper.backgroundColor)
        backdrop.setBackgroundResource(if (ThemeHelper.isDarkTheme()) R.color.selection_overlaybg_dark else R.color.selection_overlaybg_light)

        AnimationUtils.fadeIn(backdrop)
        AnimationUtils.fadeIn(scrim)

        AnimationUtils.rotate(title2, 180f, -20f, 300, OpenGroupsListener(title2, container))

        // The first-time message waits 600 ms. Its flag is set only when the coroutine gets past
        // the delay, so a cancelled scope leaves the message to show next time.
        if (!Utils.getBooleanPref("groupplay_firsttime_message", false)) {
            scope.launch {
                delay(600)

                Utils.setBooleanPref("groupplay_firsttime_message", true)

                val msg = getString(R.string.first_time_groupplay_message)

                showInfoText(msg)
            }
        }
    }

    /**
     * Rebinds the match rows, then asks the server for one page of matches and, at most once a
     * minute, for the group list. Both steps are throttled, and a skipped match step also skips
     * the group step because it returns early.
     */
    private fun refreshContent() {
        Debugging.log("GameList", "refreshContent()")

        val currentTimeMillis = System.currentTimeMillis()

        // games
        if (currentTimeMillis - lastMatchRefresh < 3000L) {
            // Within 3,000 ms of the last attempt, the spinner is stopped and the timestamp moves
            // to now. Example: with the last attempt at 10,000 and now at 12,000, the gap is
            // 2,000, so the refresh is skipped and the timestamp becomes 12,000; a pull at 14,500
            // is skipped as well.
            Debugging.logWarning("GameList", "too soon for next refresh content.")
            val swipyRefreshLayout = view.findViewById<SwipyRefreshLayout>(R.id.swipyrefreshlayout_games)
            swipyRefreshLayout.isRefreshing = false
            lastMatchRefresh = currentTimeMillis
            return
        }

        // The rows are rebound at once, so their age texts update even before the fetch returns.
        reloadMatchItems()

        // The page request runs on the IO dispatcher, and RefreshContentListener receives its
        // result together with this GameList.
        scope.launch(Dispatchers.IO) {
            ListMatches(matchOffset, Constants.MATCH_PAGE_SIZE, RefreshContentListener(this@GameList)).run()
        }

        // groups
        if (currentTimeMillis - lastGroupRefresh < DateUtils.MINUTE_IN_MILLIS) {
            // Within 60,000 ms of the last group attempt the groups are not fetched, yet the
            // timestamp still moves to now. Steady refreshes therefore keep pushing the next
            // groups fetch back.
            Debugging.logWarning("GameList", "too soon for next refresh groups.")
            lastGroupRefresh = currentTimeMillis
            return
        }

        lastGroupRefresh = currentTimeMillis
        // After a successful groups response, invites are checked only when no fragment tagged
        // "invite" is showing; onRefresh then updates the title and the rows.
        ListGroups.start(object : SimpleHttpListener() {
            override fun onRequestFinished(server: ServerBase, statusCode: Int) {
                if (server.isSuccess()) {
                    if (getActivity() is AbsBaseActivity) {
                        val act = getActivity() as AbsBaseActivity
                        val fragment = act.supportFragmentManager.findFragmentByTag("invite")
                        if (fragment == null) {
                            act.checkGroupInvites()
                        }
                    }
                    onRefresh()
                }
            }
        })
    }

    /**
     * Hides the progress indicator, then sends RemoveCompleted on the IO dispatcher;
     * RemoveAllCompletedListener receives the result together with this GameList.
     */
    private fun startRemoveAllCompleted() {
        hideProgress()

        scope.launch(Dispatchers.IO) {
            RemoveCompleted(RemoveAllCompletedListener(this@GameList)).run()
        }
    }

    /**
     * Treats the argument as a group id. When it matches the selected group, the selection is
     * cleared to all games and lastMatchRefresh is zeroed so that refreshContent fetches at once.
     * Any other id is ignored.
     */
    override fun onTextInput(groupId: String) {
        if (groupId == Utils.getCurrentGroupid()) {
            lastMatchRefresh = 0

            titleView.setText(R.string.game_list_all)

            Utils.setCurrentGroupid(null)
            Utils.setCurrentGroupname(null)

            refreshContent()
        }
    }

    /**
     * Recolors the header and the panel, then rebuilds the match rows so that each item's bindView
     * applies the theme's colors.
     */
    override fun applyTheme() {
        view.findViewById<TextView>(R.id.title).setTextColor(ThemeHelper.textColor)
        view.findViewById<TextView>(R.id.title2).setTextColor(ThemeHelper.textColor)
        view.findViewById<TextView>(R.id.more).setTextColor(ThemeHelper.textColor)
        view.findViewById<TextView>(R.id.stats).setTextColor(ThemeHelper.textColor)
        val groupPlay = view.findViewById<TextView>(R.id.group_play)
        groupPlay.setTextColor(ThemeHelper.accentColor)
        groupPlay.setBackgroundResource(ThemeHelper.accentButtonBackground)
        view.findViewById<View>(R.id.group_panel_container).setBackgroundResource(ThemeHelper.panelBackground)
        getView().findViewById<View>(R.id.group_panel_scrim).setBackgroundColor(ThemeHelper.accentColor)

        matchAdapter.reload()
    }

    /**
     * Cancels the scope, stopping delayed work that was launched on it.
     */
    override fun onViewHidden() {
        scope.cancel()
    }

    /**
     * Finds the row by its tag, which ActiveGameItem.bindView sets to the match id, and returns
     * its board's screen bounds. When no attached row has that tag, for example because it is
     * scrolled off, the bundle comes back empty.
     */
    fun getMatchBounds(matchId: String): Bundle {
        val result = Bundle()

        val recyclerView = view.findViewById<RecyclerViewEx>(R.id.list_view_matches)
        val row = recyclerView.findViewWithTag<View>(matchId)

        if (row != null) {
            val board = row.findViewById<View>(R.id.board)
            val pos = IntArray(2)
            board.getLocationOnScreen(pos)
            result.putInt("x", pos[0])
            result.putInt("y", pos[1])
            result.putInt("width", board.width)
            result.putInt("height", board.height)
        }

        return result
    }

    /**
     * Reports the view's height to GameActivity after 100 ms on the scope, then rebuilds the match
     * rows.
     */
    override fun onShow() {
        Debugging.log("GameList", "onResume()")

        scope.launch {
            delay(100)

            GameActivity.setControllerHeight(view.height)
        }

        onRefresh()
    }

    /**
     * The title is rewritten here only when the selected group is the player's own group; other
     * group names are set when those groups are chosen.
     */
    override fun onRefresh() {
        if (!TextUtils.isEmpty(Utils.getCurrentGroupid()) && Utils.getCurrentGroupid() == Utils.getMyGroupid()) {
            titleView.text = Utils.getCurrentGroupname()
        }

        matchAdapter.reload()
    }

    /**
     * Acts only on rows currently on screen; see MatchListAdapter.removeMatch.
     */
    fun removeMatch(matchId: String) {
        matchAdapter.removeMatch(matchId)
    }

    fun switchToGroup(groupId: String, intent: Intent) = switchToGroupWithIntent(groupId, intent)

    /**
     * Group id "0" selects all games. Any other id is applied only when GroupCache reports a valid
     * group; otherwise the call does nothing. lastMatchRefresh is set to now, so any
     * refreshContent within the next 3 seconds is skipped while SwitchGroupListener, which also
     * receives the intent, gets the first page.
     */
    fun switchToGroupWithIntent(groupId: String, intent: Intent) {
        val group = GroupCache.getGroup(groupId)
        if (group.isValid() || "0" == groupId) {
            if ("0" == groupId) {
                Utils.setCurrentGroupid(null)
                Utils.setCurrentGroupname(null)
                titleView.setText(R.string.game_list_all)
            } else {
                Utils.setCurrentGroupid(groupId)
                Utils.setCurrentGroupname(group.getName())
                titleView.text = group.getName()
            }

            lastMatchRefresh = System.currentTimeMillis()

            matchOffset = 0

            scope.launch(Dispatchers.IO) {
                ListMatches(matchOffset, Constants.MATCH_PAGE_SIZE, SwitchGroupListener(this@GameList, intent)).run()
            }

        }
    }

    private fun scrollToTop(recyclerView: RecyclerViewEx, view: View) {
        recyclerView.scrollToPosition(0)
    }

    /**
     * Example: with 25 games cached, a bottom pull sets the offset to 25, so the next page starts
     * after them. The offset stays changed even when refreshContent's throttle then skips the
     * fetch.
     */
    private fun onRefreshDirection(direction: SwipyRefreshLayoutDirection) {
        if (direction === SwipyRefreshLayoutDirection.TOP) {
            matchOffset = 0
        } else if (direction === SwipyRefreshLayoutDirection.BOTTOM) {
            matchOffset = GameCache.getInstance().getCount()
        }

        refreshContent()
    }

    /**
     * Toggles the group panel based on the scrim's visibility.
     */
    private fun onTitleClicked(gameList: GameList, view: View) {
        QuabetraApp.playClickSound()

        if (gameList.isGroupsPanelVisible) {
            gameList.closeGroupsSelection()
        } else {
            gameList.openGroupsSelection()
        }
    }

    /**
     * Tapping the scrim or the backdrop closes the panel, but only when it is open.
     */
    private fun onOverlayClicked(gameList: GameList, view: View) {
        if (gameList.isGroupsPanelVisible) {
            gameList.closeGroupsSelection()
        }
    }

    private fun onBackdropClicked(gameList: GameList, view: View) {
        if (gameList.isGroupsPanelVisible) {
            gameList.closeGroupsSelection()
        }
    }

    private fun onMoreClicked(gameList: GameList, view: View) {
        QuabetraApp.playClickSound()

        val intent = Intent(gameList.activityContext, MoreActivity::class.java)
        gameList.activityContext.startActivity(intent)
    }

    private fun onStatsClicked(gameList: GameList, view: View) {
        QuabetraApp.playClickSound()

        val fragmentIntent = Intent(gameList.activityContext, QuabetraActivity::class.java)
        fragmentIntent.putExtra("classname", StatisticsFragment::class.java.name)
        gameList.activityContext.startActivity(fragmentIntent)
    }

    private fun onGroupPlayClicked(gameList: GameList, view: View) {
        QuabetraApp.playClickSound()

        val fragmentIntent = Intent(gameList.activityContext, QuabetraActivity::class.java)
        fragmentIntent.putExtra("classname", GroupPlayFragment::class.java.name)

        QuabetraApp.logEvent("viewGroupPlay", null)

        gameList.activityContext.startActivity(fragmentIntent)
    }

    /**
     * Any choice clears actionMenuOpen; only button_left starts removing the completed games.
     */
    private fun onActionMenuChoice(gameList: GameList, id: Int) {
        gameList.actionMenuOpen = false
        when (id) {
            R.id.button_left -> {
                // Remove All Completed
                gameList.startRemoveAllCompleted()
            }
        }
    }

    /**
     * Ignores repeat calls while a menu confirmation is open.
     */
    fun showActionMenu() {
        if (actionMenuOpen) {
            return
        }

        actionMenuOpen = true

        showConfirmation(getString(R.string.game_list_action_menu_title),
                getString(R.string.game_list_action_menu_desc),
                getString(R.string.btn_cancel),
                getString(R.string.game_list_action_completed)) {
            onActionMenuChoice(this, it)
        }
    }

    /**
     * Section header above the finished games (view type 1). Its layout can be swiped and uses a
     * GameOverTitleSwipeListener. The no-argument constructor exists only so that
     * onCreateViewHolder can call createView.
     */
    private inner class GameOverTitleItem : ListItem {

        constructor() : super(null, null)

        constructor(title: String, tag: String) : super(title, tag)

        override fun bindView(view: View) {
            val textView = view.findViewById<TextView>(R.id.title_text)
            textView.setTextColor(ThemeHelper.textColor)
            textView.text = title
        }

        override fun getViewType(): Int {
            return 1
        }

        fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.group_item_title_swipe, parent, false)
            val titleText = view.findViewById<TextView>(R.id.title_text)
            titleText.typeface = FontHelper.getBoldFont()

            val layout = view.findViewById<SwipeRevealLayout>(R.id.swipe_layout)
            layout.setSwipeListener(GameOverTitleSwipeListener(this@GameList, layout))

            return view
        }
    }

    /**
     * First row of every match list (view type 2), keyed "newgame". bindView copies that key to
     * the row's tag, which ViewHolder.onClick checks before opening NewGameFragment. The icon
     * takes the text color as its background and the background color as its tint.
     */
    private inner class NewGameItem : ListItem("", "newgame") {
        override fun bindView(view: View) {
            val textView = view.findViewById<TextView>(R.id.newgame_text)
            textView.setTextColor(ThemeHelper.textColor)

            val icon = view.findViewById<ImageView>(R.id.icon)
            icon.setColorFilter(ThemeHelper.backgroundColor)
            icon.setBackgroundColor(ThemeHelper.textColor)

            view.tag = getKey()
        }

        override fun getViewType(): Int {
            return 2
        }

        fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.item_newgame, parent, false)
            val text = view.findViewById<TextView>(R.id.newgame_text)
            text.typeface = FontHelper.getBoldFont()

            return view
        }
    }

    /**
     * One match row (view type 3). Its key is the match id, and bindView copies it to the row tag
     * so that getMatchBounds and removeMatch can find the row. The no-argument constructor holds
     * an empty Game and is used only by createView.
     */
    inner class ActiveGameItem : ListItem {
        private val game: Game

        constructor() : super(null, null) {
            this.game = Game()
        }

        constructor(game: Game) : super("", game.matchId) {
            this.game = game
        }

        /**
         * The status shows the first case that holds: game over, pending, the player's turn, or
         * otherwise waiting on the opponent. Only the waiting case sets isWaiting, which colors
         * the scores.
         */
        override fun bindView(view: View) {
            var isWaiting = false
            val status = view.findViewById<TextView>(R.id.status)

            status.setTextColor(ThemeHelper.textColor)

            if (game.isGameOver()) {
                status.setText(R.string.game_over)
            } else if (game.isPending()) {
                status.setText(R.string.waiting_for_two_players)
            } else {
                if (game.isMyTurn()) {
                    status.setText(R.string.your_turn_status)
                } else {
                    status.setTextColor(
                        if (ThemeHelper.isDarkTheme())
                            ContextCompat.getColor(activityContext, R.color.in_progress_dk)
                        else
                            ContextCompat.getColor(activityContext, R.color.in_progress_lt)
                    )
                    status.setText(R.string.waiting_on_opponent_blank)
                    isWaiting = true
                }
            }

            val scores = view.findViewById<TextView>(R.id.scores)
            val scoreText = game.getScoreText(false)
            if (!TextUtils.isEmpty(scoreText)) {
                if (isWaiting) {
                    scores.setTextColor(
                        if (ThemeHelper.isDarkTheme())
                            ContextCompat.getColor(activityContext, R.color.yourturn_yellow_dk)
                        else
                            ContextCompat.getColor(activityContext, R.color.yourturn_yellow_lt)
                    )
                }
                else {
                    scores.setTextColor(ThemeHelper.textColor)
                }

                scores.text = scoreText
                scores.visibility = View.VISIBLE
            }
            else {
                scores.visibility = View.GONE
            }

            val date = view.findViewById<TextView>(R.id.date)
            date.setTextColor(ThemeHelper.textColor)
            // A game with no moves yet shows the not-accepted text. Otherwise the age since the
            // last activity is shown in whole days, else whole hours, else whole minutes, each
            // truncated. Example: 26 h gives days 1 and the one-day text, 5 h 10 min gives 5
            // hours, 90 s gives one minute, and under 60 s gives just now.
            if (game.moveCount == 0) {
                date.text = getString(R.string.challenge_not_yet_accepted)
            } else {
                val created = game.getLastActivityTime()
                val timeDiff = System.currentTimeMillis() - created
                val days = timeDiff / DateUtils.DAY_IN_MILLIS
                val hours = timeDiff / DateUtils.HOUR_IN_MILLIS
                if (days > 0) {
                    val dateText: String
                    if (days == 1L)
                        dateText = getString(R.string.one_day_ago)
                    else
                        dateText = getString(R.string.days_ago).replace("{days}", days.toInt().toString())
                    date.text = dateText
                } else if (hours > 0) {
                    if (hours == 1L)
                        date.text = getString(R.string.one_hour_ago)
                    else
                        date.text = getString(R.string.hours_ago).replace("{hours}", hours.toInt().toString())
                } else {
                    val minutes = timeDiff / DateUtils.MINUTE_IN_MILLIS
                    date.text = when (minutes) {
                        0L -> getString(R.string.just_now)
                        1L -> getString(R.string.one_minute_ago)
                        else -> getString(R.string.minutes_ago).replace("{minutes}", minutes.toInt().toString())
                    }
                }
            }

            // The button uses the cancel_game string for pending games and the completed label for
            // all others. Its tag is this item, which onSwipeMenuClicked reads.
            val quitButton = view.findViewById<TextView>(R.id.button_quit)
            quitButton.setTextColor(ThemeHelper.getButtonTextColor())
            quitButton.setBackgroundResource(ThemeHelper.buttonBackground)
            quitButton.setText(if (game.isPending()) R.string.cancel_game else R.string.game_list_action_completed)
            quitButton.tag = this

            // Participant 0 fills the first avatar and participant 1 the second, whichever of them
            // is the local player.
            val participantYou = game.participants[0]
            val avatarBgColor: Int
            if (ThemeHelper.isDarkTheme()) {
                // Alpha 51 of 255 is about 20 percent: white on dark themes, black on light ones.
                avatarBgColor = Color.argb(51, 255, 255, 255)
            } else {
                avatarBgColor = Color.argb(51, 0, 0, 0)
            }

            val avatarPlayer1 = view.findViewById<AvatarIcon>(R.id.avatarPlayer1)

            avatarPlayer1.setBackgroundColor(avatarBgColor)

            // On a cache miss a null bitmap is set, clearing any avatar left over from a recycled
            // row, and the image is then loaded if the URL is non-empty.
            val cachedAvatar = ImageCache.getInstance().getBitmap(participantYou.getAvatarUrl())
            avatarPlayer1.setImageBitmap(cachedAvatar)
            if (cachedAvatar == null) {
                if (!TextUtils.isEmpty(participantYou.getAvatarUrl())) {
                    ImageHelper.loadAvatar(participantYou.getAvatarUrl(), getActivity(), avatarPlayer1)
                }
            }

            val playerResumeLabel = view.findViewById<UnreadChatIcon>(R.id.chat_resume_label)
            playerResumeLabel.visibility = View.GONE

            // The unread mark shows when the local player's own participant has unread chat, and
            // it takes the other player's color. Example: with local index 1 and participant 1
            // holding 3 unread messages, the mark shows in player 0's color.
            if ((participantYou.unreadChatCount > 0) && (game.getLocalPlayerIndex() == 0)) {
                playerResumeLabel.setBackgroundColor(game.getPlayerColor(1))
                playerResumeLabel.visibility = View.VISIBLE
            }

            val opponent = game.participants[1]

            val avatar = view.findViewById<AvatarIcon>(R.id.avatarPlayer2)

            avatar.setBackgroundColor(avatarBgColor)

            val cachedOpponentAvatar = ImageCache.getInstance().getBitmap(opponent.getAvatarUrl())
            avatar.setImageBitmap(cachedOpponentAvatar)
            if (cachedOpponentAvatar == null) {
                if (!TextUtils.isEmpty(opponent.getAvatarUrl())) {
                    ImageHelper.loadAvatar(opponent.getAvatarUrl(), getActivity(), avatar)
                }
            }

            if ((opponent.unreadChatCount > 0) && (game.getLocalPlayerIndex() == 1)) {
                playerResumeLabel.setBackgroundColor(game.getPlayerColor(0))
                playerResumeLabel.visibility = View.VISIBLE
            }

            val swipeLayout = view.findViewById<SwipeRevealLayout>(R.id.swipe_layout)

            val content = view.findViewById<View>(R.id.item_match_content)

            // put a recycled row back into its closed position
            if (content.width != 0) {
                // A nonzero width means this row was laid out before, so it is being reused.
                val backLayout = view.findViewById<View>(R.id.back_layout)
                val menuWidth: Float
                val minWidth: Int
                if (Utils.isTablet()) {
                    menuWidth = Utils.dpToPx(160.toDouble()).toFloat()
                    minWidth = Utils.dpToPx(320.toDouble())
                } else if (Utils.getScreenWidthDp() >= 400) {
                    menuWidth = Utils.dpToPx(140.toDouble()).toFloat()
                    minWidth = Utils.dpToPx(260.toDouble())
                } else if (Utils.getScreenWidthDp() >= 360) {
                    menuWidth = Utils.dpToPx(140.toDouble()).toFloat()
                    minWidth = Utils.dpToPx(212.toDouble())
                } else {
                    menuWidth = Utils.dpToPx(132.toDouble()).toFloat()
                    minWidth = Utils.dpToPx(200.toDouble())
                }
                // The second term multiplies by 0f and is always zero, so x equals menuWidth.
                // Example: on a 380 dp phone that is 140 dp, or 420 px at density 3.
                content.x = (menuWidth + minWidth * 0f / 2).toInt().toFloat()
                // Closes without animation, so a recycled row shows no leftover swipe from its
                // previous game.
                swipeLayout.close(false)
                swipeLayout.bringToFront()
                content.visibility = View.VISIBLE
                backLayout.visibility = View.GONE
            }

            // The swipe layout is tagged with this item as well.
            swipeLayout.tag = this

            val board = swipeLayout.findViewById<MiniBoard>(R.id.board)

            board.setGame(game)

            view.tag = getKey()
        }

        override fun getViewType(): Int {
            return 3
        }

        /**
         * Animates the swipe menu shut only when it is open; a view without a swipe layout is left
         * alone.
         */
        fun closeSwipeMenu(view: View) {
            val swipeLayout = view.findViewById<SwipeRevealLayout>(R.id.swipe_layout)
            if (swipeLayout != null) {
                if (swipeLayout.isOpened()) {
                    swipeLayout.close(true)
                }
            }
        }

        /**
         * Sets fonts and listeners once per inflated row; bindView later fills in the values for
         * whichever item the row shows.
         */
        fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.item_active_game, parent, false)

            val list = this@GameList

            val status = view.findViewById<TextView>(R.id.status)
            status.typeface = FontHelper.getBoldFont()
            val scores = view.findViewById<TextView>(R.id.scores)
            scores.typeface = FontHelper.getRegularFont()
            val date = view.findViewById<TextView>(R.id.date)
            date.typeface = FontHelper.getLightFont()

            val swipeLayout = view.findViewById<SwipeRevealLayout>(R.id.swipe_layout)

            val content = view.findViewById<View>(R.id.item_match_content)
            val backLayout = view.findViewById<View>(R.id.back_layout)

            // Quit button
            val quitButton = view.findViewById<TextView>(R.id.button_quit)

            quitButton.typeface = FontHelper.getBoldFont()
            quitButton.setOnClickListener { v -> onSwipeMenuClicked(list, swipeLayout, v) }

            // animate
            val extraRight = (if (Utils.isTablet()) Utils.dpToPx(160.toDouble()) else if (Utils.getScreenWidthDp() >= 360) Utils.dpToPx(140.toDouble()) else Utils.dpToPx(132.toDouble())).toFloat()
            // Example on a 340 dp phone: extraRight is 132 dp and minWidth is 200 dp, and the
            // listener also receives half of minWidth, 100 dp.
            val minWidth = (if (Utils.isTablet()) Utils.dpToPx(320.toDouble()) else if (Utils.getScreenWidthDp() >= 400) Utils.dpToPx(260.toDouble()) else if (Utils.getScreenWidthDp() >= 360) Utils.dpToPx(212.toDouble()) else Utils.dpToPx(200.toDouble())).toFloat()

            // The content follows the swipe. On a 380 dp phone, extraRight is 140 dp and minWidth
            // is 212 dp, so half open (0.5) puts it at 140 + 53 = 193 dp and fully open at 246 dp,
            // converted to px. The actions view moves alongside and is at 0 when fully open.
            swipeLayout.setSwipeListener(ActiveGameItemSwipeListener(content, backLayout, extraRight, swipeLayout, minWidth, minWidth / 2, list))

            return view
        }

        fun getGame(): Game {
            return game
        }

        /**
         * The button's tag is the item, set in bindView. Pending games ask before being cancelled,
         * finished games are removed at once, and games in progress ask before being removed from
         * the list.
         */
        private fun onSwipeMenuClicked(list: GameList, swipeLayout: SwipeRevealLayout, v: View) {
            val gameItem = v.tag as ActiveGameItem

            if (gameItem.game.isPending()) {
                list.showConfirmation(list.getString(R.string.game_list_prompt_title_cancel),
                        list.getString(R.string.game_list_prompt_desc_cancel),
                        list.getString(R.string.btn_cancel),
                        list.getString(R.string.cancel_game)) {
                    onRetractChoice(swipeLayout, gameItem, list, it)
                }
            } else if (gameItem.game.isGameOver()) {
                // Finished games are removed without a prompt. The board view is tagged with the
                // item because removeGame reads the item from the tag.
                val board = swipeLayout.findViewById<View>(R.id.board)
                board.tag = gameItem
                list.removeGame(board)
            } else {
                list.showConfirmation(list.getString(R.string.game_list_prompt_title_remove),
                        list.getString(R.string.game_list_prompt_desc_remove),
                        list.getString(R.string.btn_cancel),
                        list.getString(R.string.game_list_action_removefromlist)) {
                    onLeaveChoice(swipeLayout, gameItem, list, it)
                }
            }
        }

        /**
         * button_center closes the menu with an animation, and button_left removes the row through
         * removeGame; any other id leaves the menu open.
         */
        private fun onRetractChoice(swipeLayout: SwipeRevealLayout, gameItem: ActiveGameItem, list: GameList, id: Int) {
            when (id) {
                R.id.button_center -> {
                    swipeLayout.close(true)
                }
                R.id.button_left -> {
                    val board = swipeLayout.findViewById<View>(R.id.board)
                    board.tag = gameItem
                    list.removeGame(board)
                }
            }
        }

        /**
         * Same handling as onRetractChoice, applied to removing a game in progress.
         */
        private fun onLeaveChoice(swipeLayout: SwipeRevealLayout, gameItem: ActiveGameItem, list: GameList, id: Int) {
            when (id) {
                R.id.button_center -> swipeLayout.close(true)
                R.id.button_left -> {
                    val board = swipeLayout.findViewById<View>(R.id.board)
                    board.tag = gameItem
                    list.removeGame(board)
                }
            }
        }
    }

    /**
     * Group row (view type 20), subclassed by OtherGroupItem for type 21. group is null only in
     * the instance that onCreateViewHolder uses for inflation.
     */
    private open inner class GroupItem : ListItem {
        private var group: Group? = null

        constructor() : super(null, null)

        constructor(group: Group) : super(group.getName(), group.getId()) {
            this.group = group
        }

        override fun bindView(view: View) {
            if (group != null) {
                val group = this.group
                val groupId = group!!.getId()

                // The !! throws when TurnCounts has no entry for the group. bindItem catches and
                // logs that, and the row then keeps its previous text and click listener.
                val turnCount = TurnCounts.getForGroup(groupId)!!

                val builder = StringBuilder(group.getName())
                // Example: a group named Chess with 2 turns shows "Chess (2 turns)", with 1 turn
                // "Chess (1 turn)", and with 0 just "Chess".
                if (turnCount > 0) {
                    builder.append(" (")
                    builder.append(turnCount)
                    builder.append(if (turnCount == 1) " turn" else " turns")
                    builder.append(")")
                }

                val textView = view.findViewById<TextView>(R.id.text)
                textView.setTextColor(ThemeHelper.textColor)
                textView.text = builder
            }

            val list = this@GameList
            val item = this
            // This replaces the click listener that ViewHolder set on the same view, so group rows
            // never reach ViewHolder.onClick.
            view.setOnClickListener { v -> onGroupClicked(item, list, v) }
        }

        override fun getViewType(): Int {
            return 20
        }

        fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.group_item_group, parent, false)
            val tv = view.findViewById<TextView>(R.id.text)
            tv.typeface = FontHelper.getRegularFont()
            return view
        }

        /**
         * Choosing a different group stores it, zeroes lastMatchRefresh and refreshes; choosing
         * the current group only closes the panel.
         */
        private fun onGroupClicked(item: GroupItem, list: GameList, view: View) {
            if (item.group != null) {
                val group = item.group
                if (group!!.getId() != Utils.getCurrentGroupid()) {
                    list.lastMatchRefresh = 0

                    list.titleView.setText(group.getName())

                    Utils.setCurrentGroupid(group.getId())
                    Utils.setCurrentGroupname(group.getName())

                    list.refreshContent()
                }

                list.closeGroupsSelection()
            }
        }
    }

    /**
     * Rebuilds the match rows from GameCache into up to four sections. The bucket lists are kept
     * between reloads and cleared at the start of each one.
     */
    inner class MatchListAdapter : GameListAdapter() {
        private val invitedGames = ArrayList<Game>()
        private val yourTurnGames = ArrayList<Game>()
        private val waitingGames = ArrayList<Game>()
        private val gameOverGames = ArrayList<Game>()

        /**
         * Walks the on-screen positions and closes the swipe menu of every open match row. A
         * position maps to a child by subtracting the first visible position, so the children must
         * be in position order.
         */
        fun closeSwipedItems() {
            val recyclerView = view.findViewById<RecyclerViewEx>(R.id.list_view_matches)
            val first = recyclerView.firstVisiblePosition
            val last = recyclerView.lastVisiblePosition

            for (i in first..last) {
                val item = getItem(i)!!
                if (item is ActiveGameItem) {
                    val view = recyclerView.getChildAt(i - first)
                    item.closeSwipeMenu(view!!)
                }
            }
        }

        /**
         * Rebinds the rows shown from the items already built, e.g. to update their ages.
         */
        fun reloadData() {
            notifyDataSetChanged()
        }

        /**
         * Rebuilds the list once RemoveCompleted has dropped the finished games from GameCache.
         */
        fun removeCompletedGames() {
            reload()
        }

        /**
         * Removes the game from GameCache first, then removes its row with the removal animation
         * and a sound. A second call for the same item finds no row, so only the cache call
         * repeats and no sound plays. Section header counts keep their old numbers until the next
         * reload.
         */
        fun removeGameItem(gameItem: ActiveGameItem) {
            GameCache.getInstance().removeGame(gameItem.getGame())
            val position = getItems().indexOf(gameItem)
            if (position != -1) {
                getItems().removeAt(position)
                notifyItemRemoved(position)

                QuabetraApp.playSound(R.raw.game_removed)
            }
        }

        /**
         * Only rows between the first and last visible positions are checked, so a match that is
         * off screen is not removed here. A match that is found goes through removeGame, so the
         * break effect applies.
         */
        fun removeMatch(matchId: String) {
            val recyclerView = view.findViewById<RecyclerViewEx>(R.id.list_view_matches)
            val first = recyclerView.firstVisiblePosition
            val last = recyclerView.lastVisiblePosition

            for (i in first..last) {
                if (i < itemCount) {
                    val item = getItem(i)!!
                    if (item is ActiveGameItem) {
                        if (matchId == item.getKey()) {
                            val board = recyclerView.getChildAt(i - first).findViewById<View>(R.id.board)
                            if (board != null) {
                                board.tag = item
                                removeGame(board)
                            }
                        }
                    }
                }
            }
        }

        /**
         * NewGameItem always comes first. Each cached game lands in the first bucket it fits:
         * over, pending, the player's turn, or else waiting. The sections then follow in the order
         * invited, your turn, waiting and game over, each with a header when section headers are
         * on.
         */
        fun reload() {
            getItems().clear()

            val player: Player?

            getItems().add(NewGameItem())

            GameCache.getInstance().sort()

            val countGames = GameCache.getInstance().getCount()
            player = PlayerCache.getInstance().getPlayer(Utils.getMyPlayerId())

            invitedGames.clear()
            yourTurnGames.clear()
            waitingGames.clear()
            gameOverGames.clear()

            // Example: 2 pending games, 3 on the player's turn, none waiting and 1 over, with
            // headers on, give 1 + 3 + 4 + 2 = 10 rows.
            for (i in 0 until countGames) {
                val game = GameCache.getInstance().getGame(i)
                if (game != null) {
                    if (game.isGameOver()) {
                        gameOverGames.add(game)
                    } else if (game.isPending()) {
                        invitedGames.add(game)
                    } else if (game.isMyTurn()) {
                        yourTurnGames.add(game)
                    } else {
                        waitingGames.add(game)
                    }
                }
            }

            var needsUpdate = false

            if (invitedGames.isNotEmpty()) {
                if (Preferences.showSectionHeaders()) {
                    getItems().add(SectionHeaderItem("Invited to Play (" + invitedGames.size + ")", "invited"))
                }
                for (game in invitedGames) {
                    getItems().add(ActiveGameItem(game))
                }

                // needsUpdate is set when the first game of any non-empty section has a
                // last-update id that differs from the player's non-empty one; a missing player or
                // an empty id never sets it.
                if (player != null) {
                    if (!TextUtils.isEmpty(player.getLastUpdateId())) {
                        if (invitedGames[0].getLastUpdateId() != player.getLastUpdateId()) {
                            needsUpdate = true
                        }
                    }
                }
            }

            if (yourTurnGames.isNotEmpty()) {
                if (Preferences.showSectionHeaders()) {
                    getItems().add(SectionHeaderItem("Your Turn (" + yourTurnGames.size + ")", "yourturn"))
                }
                for (game in yourTurnGames) {
                    getItems().add(ActiveGameItem(game))
                }

                if (player != null) {
                    if (!TextUtils.isEmpty(player.getLastUpdateId())) {
                        if (yourTurnGames[0].getLastUpdateId() != player.getLastUpdateId()) {
                            needsUpdate = true
                        }
                    }
                }
            }

            if (waitingGames.isNotEmpty()) {
                if (Preferences.showSectionHeaders()) {
                    getItems().add(SectionHeaderItem("Waiting for Turn (" + waitingGames.size + ")", "waitingforturn"))
                }
                for (game in waitingGames) {
                    getItems().add(ActiveGameItem(game))
                }

                if (player != null) {
                    if (!TextUtils.isEmpty(player.getLastUpdateId())) {
                        if (waitingGames[0].getLastUpdateId() != player.getLastUpdateId()) {
                            needsUpdate = true
                        }
                    }
                }
            }

            if (gameOverGames.isNotEmpty()) {
                if (Preferences.showSectionHeaders()) {
                    getItems().add(GameOverTitleItem("Game Over (" + gameOverGames.size + ")", "gameover"))
                }
                for (game in gameOverGames) {
                    getItems().add(ActiveGameItem(game))
                }

                if (player != null) {
                    if (!TextUtils.isEmpty(player.getLastUpdateId())) {
                        if (gameOverGames[0].getLastUpdateId() != player.getLastUpdateId()) {
                            needsUpdate = true
                        }
                    }
                }
            }

            // When there are no games, only the new-game row is present, so the empty-list text is
            // added after it.
            if (getItems().size == 1) {
                getItems().add(LeftAlignedTextItem(getString(R.string.game_list_empty)).setHorizontalPadding(24, 24).setVerticalPadding(24, 24).setTextSize(16))
            }

            // refreshContent still passes through its 3-second throttle here, and it runs before
            // the rows are notified.
            if (needsUpdate) {
                refreshContent()
            }

            notifyDataSetChanged()
        }
    }

    /**
     * The panel rows, in order, are all games, manage my groups and the player's own group when
     * one is stored. Only when GroupCache holds groups do a manage-account row and then each
     * cached group as an OtherGroupItem follow.
     */
    private inner class GroupListAdapter : GameListAdapter() {
        fun reload() {
            getItems().clear()

            getItems().add(AllGamesItem())

            getItems().add(GroupActionItem(getString(R.string.manage_my_groups), View.OnClickListener {
                onManageGroupClicked(it)
            }))

            if (!TextUtils.isEmpty(Utils.getMyGroupid())) {
                val groupId = Utils.getMyGroupid()
                val groupName = Utils.getMyGroupname()

                getItems().add(GroupItem(Group(groupId, groupName)))
            }

            val groupCache = GroupCache.getGroups()
            if (groupCache.isNotEmpty()) {
                getItems().add(GroupActionItem(getString(R.string.manage_my_account), View.OnClickListener {
                    onManageAccountClicked(it)
                }))

                for (group in groupCache) {
                    getItems().add(OtherGroupItem(group))
                }
            }

            notifyDataSetChanged()
        }

        /**
         * Each manage row opens its fragment in QuabetraActivity and then closes the panel.
         */
        private fun onManageGroupClicked(view: View) {
            val fragmentIntent = Intent(getActivity(), QuabetraActivity::class.java)
            fragmentIntent.putExtra("classname", ManageMyGroupFragment::class.java.name)
            getActivity().startActivity(fragmentIntent)

            closeGroupsSelection()
        }

        private fun onManageAccountClicked(view: View) {
            val fragmentIntent = Intent(getActivity(), QuabetraActivity::class.java)
            fragmentIntent.putExtra("classname", ManageAccountFragment::class.java.name)
            getActivity().startActivity(fragmentIntent)

            closeGroupsSelection()
        }
    }

    /**
     * Top panel row (view type 10) showing the total turn count from TurnCounts. Tapping it clears
     * a stored group, zeroes lastMatchRefresh and refreshes; with no group stored, it only closes
     * the panel.
     */
    private inner class AllGamesItem : ListItem(null, null) {
        override fun bindView(view: View) {
            val tv = view.findViewById<TextView>(R.id.text)
            tv.setTextColor(ThemeHelper.textColor)

            val turnCount = TurnCounts.getTotal()

            val builder = StringBuilder(getString(R.string.game_list_all))
            if (turnCount > 0) {
                builder.append(" (")
                builder.append(turnCount)
                builder.append(if (turnCount == 1) " turn" else " turns")
                builder.append(")")
            }

            tv.text = builder

            val list = this@GameList
            view.setOnClickListener { v -> onAllGamesClicked(list, v) }
        }

        override fun getViewType(): Int {
            return 10
        }

        fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.group_item_allgames, parent, false)
            val tv = view.findViewById<TextView>(R.id.text)
            tv.typeface = FontHelper.getBoldFont()

            val icon = view.findViewById<View>(R.id.icon)
            // Hides the icon that GroupActionItem, which inflates the same layout, shows tinted.
            icon.visibility = View.GONE

            return view
        }

        private fun onAllGamesClicked(list: GameList, view: View) {
            if (!TextUtils.isEmpty(Utils.getCurrentGroupid())) {
                list.lastMatchRefresh = 0
                list.titleView.setText(R.string.game_list_all)

                Utils.setCurrentGroupid(null)
                Utils.setCurrentGroupname(null)

                list.refreshContent()
            }

            list.closeGroupsSelection()
        }
    }

    /**
     * Panel action row (view type 12) with no key; when it is bound, its listener replaces the
     * ViewHolder's click listener.
     */
    private inner class GroupActionItem : ListItem {
        private var clickListener: View.OnClickListener? = null

        constructor() : super(null, null)

        constructor(title: String, listener: View.OnClickListener) : super(title, null) {
            clickListener = listener
        }

        override fun bindView(view: View) {
            val textView = view.findViewById<TextView>(R.id.text)
            textView.setTextColor(ThemeHelper.textColor)
            textView.text = title

            view.setOnClickListener(clickListener)
        }

        override fun getViewType(): Int {
            return 12
        }

        fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.group_item_allgames, parent, false)
            val tv = view.findViewById<TextView>(R.id.text)
            tv.typeface = FontHelper.getBoldFont()

            val icon = view.findViewById<ImageView>(R.id.icon)
            icon.setColorFilter(ThemeHelper.textColor)

            return view
        }
    }

    /**
     * Same views and clicks as GroupItem, but under view type 21, so cached groups get their own
     * recycled views.
     */
    private inner class OtherGroupItem : GroupItem {
        constructor() : super()

        constructor(group: Group) : super(group)

        override fun getViewType(): Int {
            return 21
        }
    }

    /**
     * Section header (view type 0) without swipe, used for every section except game over.
     */
    private inner class SectionHeaderItem : ListItem {

        constructor() : super(null, null)

        constructor(title: String, tag: String) : super(title, tag)

        override fun bindView(view: View) {
            val titleText = view.findViewById<TextView>(R.id.title_text)
            titleText.setTextColor(ThemeHelper.textColor)
            titleText.text = title
        }

        override fun getViewType(): Int {
            return 0
        }

        fun createView(parent: ViewGroup): View {
            val view = LayoutInflater.from(getActivity()).inflate(R.layout.group_item_title, parent, false)
            val titleText = view.findViewById<TextView>(R.id.title_text)
            titleText.typeface = FontHelper.getBoldFont()

            return view
        }
    }

    /**
     * Shared base of both adapters: items holds the rows, and each item's getViewType decides how
     * onCreateViewHolder inflates it. Subclasses fill items through getItems and send their own
     * notifications.
     */
    abstract inner class GameListAdapter : RecyclerView.Adapter<ViewHolder>() {
        private val items = ArrayList<ListItem>()

        /**
         * Returns null for positions at or past the end; a negative position still throws from
         * ArrayList.get.
         */
        fun getItem(position: Int): ListItem? {
            if (position < itemCount) {
                return items.get(position)
            }

            return null
        }

        protected fun getItems(): ArrayList<ListItem> {
            return items
        }

        /**
         * Each view type is inflated through a throwaway no-argument instance of its item class.
         * Type 204 uses LeftAlignedTextItem, and any unknown type falls back to a match row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            Debugging.log("GameList", "onCreateViewHolder(), viewType=" + viewType)

            // An empty View is created up front so that, if inflation throws, the holder still
            // wraps a view. Throwable is caught, so this includes an Error such as
            // OutOfMemoryError, after which System.gc is requested.
            var view: View = View(activityContext)

            try {
                when(viewType) {
                    0 -> {
                        view = SectionHeaderItem().createView(parent)
                    }
                    1 -> {
                        view = GameOverTitleItem().createView(parent)
                    }
                    2 -> {
                        view = NewGameItem().createView(parent)
                    }
                    3 -> {
                        view = ActiveGameItem().createView(parent)
                    }
                    10 -> {
                        view = AllGamesItem().createView(parent)
                    }
                    12 -> {
                        view = GroupActionItem().createView(parent)
                    }
                    204 -> {
                        view = LeftAlignedTextItem().createView(parent)
                    }
                    20 -> {
                        view = GroupItem().createView(parent)
                    }
                    21 -> {
                        view = OtherGroupItem().createView(parent)
                    }
                    else -> {
                        view = ActiveGameItem().createView(parent)
                    }
                }
            } catch(t: Throwable) {
                Debugging.logException(t)

                System.gc()
            }

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            bindItem(holder, position)
        }

        /**
         * Binding failures are logged rather than thrown, so one bad item leaves its row partly
         * bound instead of crashing the list.
         */
        open fun bindItem(holder: ViewHolder, position: Int) {
            try {
                val item = getItem(position)
                item!!.bindView(holder.itemView)
            } catch (ex: Exception) {
                Debugging.logException(ex)
            }

        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Each item supplies its own type, which must match a case in onCreateViewHolder;
         * otherwise the row gets a match-row layout.
         */
        override fun getItemViewType(position: Int): Int {
            return items[position].getViewType()
        }
    }

    /**
     * Sets itself as the row's click listener at creation. Rows whose bindView sets another
     * listener (group, all-games and action rows) replace it. Of the remaining rows, only the one
     * tagged "newgame" does anything on click, opening NewGameFragment.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            try {
                val tag = view.tag

                if (tag is String) {
                    if (tag == "newgame") {
                        val fragmentIntent = Intent(getActivity(), QuabetraActivity::class.java)
                        fragmentIntent.putExtra("classname", NewGameFragment::class.java.name)
                        getActivity().startActivity(fragmentIntent)
                    }
                }
            } catch (e: Exception) {
                Debugging.logException(e)
            }

        }
    }
}
