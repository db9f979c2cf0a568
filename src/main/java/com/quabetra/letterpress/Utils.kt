package com.quabetra.letterpress

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.util.Patterns
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.roundToInt

/**
 * App-wide helpers. Every stored value lives in the app's one default SharedPreferences, and the
 * several accessor names callers use for one operation read and write the same key there.
 */
@Suppress("DEPRECATION")
object Utils {

    private const val PROD_BASE_URL = "https://api.letterpress.example"
    private const val TEST_BASE_URL = "https://test-api.letterpress.example"

    /** A token registered less than this long ago counts as recent. */
    private const val RECENT_MILLIS = 24L * 60L * 60L * 1000L

    /** The server sends "yyyy-MM-dd HH:mm:ss" in UTC; the ISO forms are also accepted. */
    private val DATE_PATTERNS = arrayOf(
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    )

    private var currentActivity: Activity? = null

    private val context: Context
        get() = QuabetraApp.getAppContext()

    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    private val configuration: Configuration
        get() = context.resources.configuration

    /** A stored string, or "" when none is stored. */
    private fun text(key: String): String = prefs.getString(key, "") ?: ""

    // ---- preferences: booleans
    @JvmStatic fun getBooleanPref(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)
    @JvmStatic fun getPrefBoolean(key: String, def: Boolean): Boolean = getBooleanPref(key, def)
    @JvmStatic fun getBoolean(key: String, def: Boolean): Boolean = getBooleanPref(key, def)
    @JvmStatic fun setBooleanPref(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    @JvmStatic fun putBooleanPref(key: String, value: Boolean) = setBooleanPref(key, value)
    @JvmStatic fun putBoolean(key: String, value: Boolean) = setBooleanPref(key, value)
    @JvmStatic fun putPrefBoolean(key: String, value: Boolean) = setBooleanPref(key, value)

    // ---- preferences: ints and longs
    @JvmStatic fun getIntPref(key: String, def: Int): Int = prefs.getInt(key, def)
    @JvmStatic fun getPrefInt(key: String, def: Int): Int = getIntPref(key, def)
    @JvmStatic fun putIntPref(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    @JvmStatic fun putPrefInt(key: String, value: Int) = putIntPref(key, value)

    /** Stores a count, such as the number of words a word list loaded. */
    @JvmStatic fun recordValue(key: String, value: Int) = putIntPref(key, value)

    @JvmStatic fun getLongPref(key: String, def: Long): Long = prefs.getLong(key, def)
    @JvmStatic fun getPrefLong(key: String, def: Long): Long = getLongPref(key, def)
    @JvmStatic fun putLongPref(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    @JvmStatic fun putPrefLong(key: String, value: Long) = putLongPref(key, value)
    @JvmStatic fun putLong(key: String, value: Long) = putLongPref(key, value)

    // ---- preferences: strings (storing null removes the key)
    @JvmStatic fun getStringPref(key: String, def: String?): String? = prefs.getString(key, def)
    @JvmStatic fun getString(key: String, def: String?): String? = getStringPref(key, def)
    @JvmStatic fun getPrefString(key: String, def: String?): String? = getStringPref(key, def)

    /** A value stored from the fetched app config (AppConfig). */
    @JvmStatic fun getConfigString(key: String, def: String?): String? = getStringPref(key, def)

    /** Never null: "" when nothing is stored and def is null. */
    @JvmStatic fun getSimplePref(key: String, def: String?): String = getStringPref(key, def) ?: ""

    @JvmStatic fun setStringPref(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    @JvmStatic fun putStringPref(key: String, value: String?) = setStringPref(key, value)
    @JvmStatic fun putString(key: String, value: String?) = setStringPref(key, value)
    @JvmStatic fun putPrefString(key: String, value: String?) = setStringPref(key, value)
    @JvmStatic fun saveString(key: String, value: String?) = setStringPref(key, value)
    @JvmStatic fun setSimplePref(key: String, value: String?) = setStringPref(key, value)

    /** Refresh stamps, stored for callers that clear them; nothing reads them yet. */
    @JvmStatic fun setMatchesTimestamp(value: String?) = setStringPref("matches-timestamp", value)
    @JvmStatic fun setArchiveTimestamp(value: String?) = setStringPref("archive-timestamp", value)
    @JvmStatic fun setGroupsTimestamp(value: String?) = setStringPref("groups-timestamp", value)
    @JvmStatic fun setStatsTimestamp(value: String?) = setStringPref("stats-timestamp", value)

    // ---- the signed-in user: server user id, display name and password ("" when signed out)
    @JvmStatic fun getUserId(): String = text("userid")
    @JvmStatic fun setUserId(userId: String?) = setStringPref("userid", userId)
    @JvmStatic fun getMyUserId(): String = getUserId()
    @JvmStatic fun getCurrentUserId(): String = getUserId()
    @JvmStatic fun getMyPlayerId(): String = getUserId()

    /** The signed-in user's id, or null while nobody is signed in. */
    @JvmStatic fun getCurrentUser(): String? = getUserId().ifEmpty { null }

    @JvmStatic fun isLoggedIn(): Boolean = getUserId().isNotEmpty()

    /** getUserName and getUsername are both the display name; the id is getUserId. */
    @JvmStatic fun getUserName(): String = text("username")
    @JvmStatic fun getUsername(): String = getUserName()
    @JvmStatic fun getDisplayName(): String = getUserName()
    @JvmStatic fun setUserName(userName: String?) = setStringPref("username", userName)
    @JvmStatic fun saveUsername(userName: String?) = setUserName(userName)

    /** The statistics screens show the signed-in user's own stats, titled with the user's name. */
    @JvmStatic fun getStatsUserName(): String = getUserName()
    @JvmStatic fun getStatsTitle(): CharSequence = getDisplayName()

    @JvmStatic fun getPassword(): String = text("password")
    @JvmStatic fun setPassword(password: String?) = setStringPref("password", password)

    /** The password is the only auth secret, so clearing the token clears it. */
    @JvmStatic fun setAuthToken(token: String?) = setPassword(token)

    /** HTTP Basic credentials: the user id and the password. */
    @JvmStatic fun getAuthUsername(): String = getUserId()
    @JvmStatic fun getAuthPassword(): String = getPassword()

    /** A random unique id, used as a new account's password and as a verify client id. */
    @JvmStatic fun createClientId(): String = UUID.randomUUID().toString()

    // ---- groups ("" means none). The current group is the one the game list shows; its id is
    // also what requests send as groupid. The user's own group is kept separately.
    @JvmStatic fun getCurrentGroupid(): String = text("current-groupid")
    @JvmStatic fun getCurrentGroupId(): String = getCurrentGroupid()
    @JvmStatic fun getGroupId(): String = getCurrentGroupid()
    @JvmStatic fun getActiveGroupid(): String = getCurrentGroupid()
    @JvmStatic fun getSelectedGroupId(): String = getCurrentGroupid()
    @JvmStatic fun setCurrentGroupid(groupId: String?) = setStringPref("current-groupid", groupId)
    @JvmStatic fun getCurrentGroupname(): String = text("current-groupname")
    @JvmStatic fun getGroupName(): String = getCurrentGroupname()
    @JvmStatic fun setCurrentGroupname(groupName: String?) = setStringPref("current-groupname", groupName)

    @JvmStatic fun getMyGroupid(): String = text("my-groupid")
    @JvmStatic fun getMyGroupId(): String = getMyGroupid()
    @JvmStatic fun setMyGroupid(groupId: String?) = setStringPref("my-groupid", groupId)
    @JvmStatic fun getMyGroupname(): String = text("my-groupname")
    @JvmStatic fun getMyGroupName(): String = getMyGroupname()
    @JvmStatic fun setMyGroupName(groupName: String?) = setStringPref("my-groupname", groupName)
    @JvmStatic fun saveGroupName(groupName: String?) = setMyGroupName(groupName)

    /**
     * For SetGroupName's rename of the user's own group: getCurrentGroup and getDefaultGroup
     * compare the current group's id with the own group's id, and setCurrentGroup takes the new
     * display name of the current group.
     */
    @JvmStatic fun getCurrentGroup(): String = getCurrentGroupid()
    @JvmStatic fun getDefaultGroup(): String = getMyGroupid()
    @JvmStatic fun setCurrentGroup(groupName: String?) = setCurrentGroupname(groupName)

    // ---- server and network
    /**
     * Pref "api-server": "prod" (the default) or "test" pick a built-in base URL; any other value
     * starting with "http" is itself the base URL.
     */
    @JvmStatic fun baseUrl(): String {
        val server = getStringPref("api-server", "prod") ?: "prod"
        return when {
            server == "test" -> TEST_BASE_URL
            server.startsWith("http") -> server
            else -> PROD_BASE_URL
        }
    }

    /** The app config's address: the built-in one, or base/config.json when "api-server" is a URL. */
    @JvmStatic fun configUrl(builtIn: String): String =
        getStringPref("api-server", "")?.takeIf { it.startsWith("http") }?.let { "$it/config.json" } ?: builtIn

    @JvmStatic fun isOnline(context: Context?): Boolean {
        val manager = (context ?: this.context).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    private fun packageInfo(): PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)

    @JvmStatic fun getVersionName(): String = packageInfo().versionName ?: ""
    @JvmStatic fun getVersionCode(): Int = packageInfo().versionCode

    @JvmStatic fun isPackageInstalled(packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** A global build is published under another application id than the base package. */
    @JvmStatic fun isGlobalBuild(): Boolean = context.packageName != "com.quabetra.letterpress"

    // ---- screen and dp
    @JvmStatic fun dpToPx(dp: Double): Int = (dp * context.resources.displayMetrics.density).roundToInt()
    @JvmStatic fun dpToPx(dp: Int): Int = dpToPx(dp.toDouble())
    @JvmStatic fun dp(dp: Double): Int = dpToPx(dp)

    @JvmStatic fun getScreenWidthDp(): Int = configuration.screenWidthDp
    @JvmStatic fun getScreenHeightDp(): Int = configuration.screenHeightDp
    @JvmStatic fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels
    @JvmStatic fun getDisplayWidth(): Int = getScreenWidth()
    @JvmStatic fun getScreenHeight(): Int = context.resources.displayMetrics.heightPixels
    @JvmStatic fun getUsableHeight(): Int = getScreenHeight()

    /** Tablet layouts are used from a smallest width of 600 dp. */
    @JvmStatic fun isTablet(): Boolean = configuration.smallestScreenWidthDp >= 600
    val isTablet: Boolean
        @JvmName("isTabletLayout") get() = isTablet()
    @JvmStatic fun isLargeScreen(): Boolean = isTablet()
    @JvmStatic fun isLargeLayout(): Boolean = isTablet()
    @JvmStatic fun isWideLayout(): Boolean = isTablet()
    @JvmStatic fun useAltLayout(): Boolean = isTablet()
    @JvmStatic fun useAlternateLayout(): Boolean = isTablet()
    @JvmStatic fun useNewLayout(): Boolean = isTablet()
    @JvmStatic fun useLargeText(): Boolean = isTablet()

    /** Below 400 dp a letter slot is narrower than a large "W". */
    @JvmStatic fun useWideLetterW(): Boolean = getScreenWidthDp() < 400

    @JvmStatic fun isLandscape(): Boolean = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    @JvmStatic fun isNightMode(): Boolean =
        configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    @JvmStatic fun isSmallScreen(context: Context): Boolean =
        context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_SMALL
    @JvmStatic fun isCompactScreen(context: Context): Boolean = isSmallScreen(context)

    @JvmStatic fun getSavedInsetsTop(): Int = getIntPref("insets-top", 0)
    @JvmStatic fun saveInsetsTop(top: Int) = putIntPref("insets-top", top)

    /** The resumed activity, or null while the app is in the background. */
    @JvmStatic fun getCurrentActivity(): Activity? = currentActivity
    @JvmStatic fun setCurrentActivity(activity: Activity?) {
        currentActivity = activity
    }
    @JvmStatic fun getCurrentContext(): Context? = currentActivity

    // ---- dates and strings
    /** Never null: text that no pattern parses gives the epoch. */
    @JvmStatic fun parseDate(text: String?): Date {
        if (!text.isNullOrEmpty()) {
            for (pattern in DATE_PATTERNS) {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.timeZone = TimeZone.getTimeZone("UTC")
                val position = ParsePosition(0)
                val date = format.parse(text, position)
                if (date != null && position.index == text.length) return date
            }
        }
        return Date(0)
    }

    /** Both times in the device's time zone. */
    @JvmStatic fun isSameDay(time1: Long, time2: Long): Boolean {
        val day1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val day2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR) &&
                day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR)
    }

    @JvmStatic fun isRecent(now: Long, time: Long): Boolean = now - time < RECENT_MILLIS

    /** 0 for missing or non-numeric text. */
    @JvmStatic fun parseInt(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0

    @JvmStatic fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

    @JvmStatic fun isValidEmail(email: String?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** The language the app's resources are shown in, and the language of its word lists. */
    @JvmStatic fun getLanguage(): String = configuration.locale.language
    @JvmStatic fun getDefaultLanguage(): String = Locale.ENGLISH.language

    // ---- images and animation
    @JvmStatic fun decodeBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    @JvmStatic fun getTintedDrawable(resId: Int, color: Int): Drawable {
        val drawable = context.getDrawable(resId)!!.mutate()
        drawable.setTint(color)
        return drawable
    }

    /** Makes the view visible and animates its alpha over 300 ms. */
    @JvmStatic fun animateAlpha(view: View, from: Float, to: Float, listener: Animator.AnimatorListener?) {
        view.alpha = from
        view.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(view, View.ALPHA, from, to)
        animator.duration = 300
        if (listener != null) animator.addListener(listener)
        animator.start()
    }

    /** A 300 ms alpha animation that keeps its final alpha. */
    @JvmStatic fun fadeView(view: View, from: Float, to: Float, listener: Animation.AnimationListener?) {
        val animation = AlphaAnimation(from, to)
        animation.duration = 300
        animation.fillAfter = true
        if (listener != null) animation.setAnimationListener(listener)
        view.startAnimation(animation)
    }
}
