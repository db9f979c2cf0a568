/*
 * The launcher is found through the package manager's launch intent rather than a named class, so
 * the test follows whatever the manifest declares. Native graphics mode and a fixed 360 by 640 dp
 * xhdpi screen give the drawn window real pixels at a known size. The printed texts come from
 * visible views only.
 */
package com.quabetra.letterpress

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (mvn -B -ntp test -Dtest=StartApp): starts the stand-in game server on
 * 127.0.0.1, launches the activity the manifest names as launcher as a first-time user would,
 * saves a screenshot to target/start.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : ServerTest() {
    /**
     * Null gives the server the full dictionaries rather than the single word the other tests use.
     */
    override val words: List<String>? = null

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // One second of looper time lets start-up work posted with delays finish before the window
        // is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val root = activity.window.decorView
        // Setup has laid out the decor view, so its width and height size the bitmap; PNG is
        // lossless, so the quality of 100 has no effect.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("${activityClass.simpleName} against the game server at ${server.baseUrl()}; screenshot: target/start.png")
        texts(root).forEach { println("  $it") }
    }

    /**
     * Hidden views and everything under them are skipped, blank texts are left out, and the order
     * is depth first.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
