package com.quabetra.letterpress.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quabetra.letterpress.R
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.data.ServerData
import com.quabetra.letterpress.helper.SimpleHttpListener
import com.quabetra.letterpress.server.CreateMatch
import com.quabetra.letterpress.widget.GameBoard
import com.quabetra.letterpress.widget.Letter
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayExploreTest : ServerTest() {
    private fun shot(activity: GameActivity, name: String) {
        val root = activity.window.decorView
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bmp))
        FileOutputStream("/tmp/play-$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun explore() {
        val t0 = System.currentTimeMillis()
        val ann = signIn("Ann")
        val bob = account("Bob")
        val letters = "CATSSDUTCHEASTERAPRILXQZW"
        println("T accounts " + (System.currentTimeMillis() - t0))
        val create = CreateMatch(letters, ServerData(letters.map { it.code }.toIntArray()).toJson(), bob, SimpleHttpListener())
        create.run()
        println("T created " + (System.currentTimeMillis() - t0))
        val info = Bundle().apply { putInt("x", 40); putInt("y", 400); putInt("width", 200); putInt("height", 200) }
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("gameId", create.matchId).putExtra("info", info)
        val activity = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        println("T setup " + (System.currentTimeMillis() - t0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("T idle " + (System.currentTimeMillis() - t0))
        val board = activity.findViewById<GameBoard>(R.id.gameBoard)
        val onBoard = (0 until board.childCount).map { board.getChildAt(it) }.filterIsInstance<Letter>()
        println("letters " + onBoard.size + " " + onBoard.map { "${it.tile.letter}@${it.x},${it.y} ${it.width}" })
        println("fragments " + activity.supportFragmentManager.fragments)
        for (f in activity.supportFragmentManager.fragments) (f as? DialogFragment)?.dialog?.let { println("dialog " + (f.view?.findViewById<TextView>(R.id.title)?.text) + " / " + f.view?.findViewById<TextView>(R.id.message)?.text) }
        shot(activity, "1")
        println("T end " + (System.currentTimeMillis() - t0))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
    private fun touch(board: GameBoard, action: Int, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }
    private fun tapL(board: GameBoard, l: Letter) {
        touch(board, MotionEvent.ACTION_DOWN, l.x + l.width / 2, l.y + l.height / 2)
        touch(board, MotionEvent.ACTION_UP, l.x + l.width / 2, l.y + l.height / 2); idle()
    }
    private fun drag(board: GameBoard, l: Letter, x: Float, y: Float) {
        val sx = l.x + l.width / 2; val sy = l.y + l.height / 2
        touch(board, MotionEvent.ACTION_DOWN, sx, sy)
        for (k in 1..10) touch(board, MotionEvent.ACTION_MOVE, sx + (x - sx) * k / 10, sy + (y - sy) * k / 10)
        touch(board, MotionEvent.ACTION_UP, x, y); idle()
    }
    private fun dialogs(a: GameActivity) = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().map { f -> (f.view?.findViewById<TextView>(R.id.title)?.text).toString() + " / " + f.view?.findViewById<TextView>(R.id.message)?.text }

    @Test
    fun build() {
        val ann = signIn("Ann")
        val bob = account("Bob")
        val letters = "CATSSDUTCHEASTERAPRILXQZW"
        val create = CreateMatch(letters, ServerData(letters.map { it.code }.toIntArray()).toJson(), bob, SimpleHttpListener())
        create.run()
        val intent = Intent(RuntimeEnvironment.getApplication(), GameActivity::class.java).putExtra("gameId", create.matchId)
        val a = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val board = a.findViewById<GameBoard>(R.id.gameBoard)
        val L = (0 until board.childCount).map { board.getChildAt(it) }.filterIsInstance<Letter>()
        val p1 = a.findViewById<TextView>(R.id.statusText)
        fun state(tag: String) = println("S $tag word=${a.wordContainer.getWord()} score=${a.game.getMyScore()}:${a.game.getOpponentScore()} dialogs=${dialogs(a)} letters=${L.take(5).map { "${it.x},${it.y}" }}")
        state("start")
        tapL(board, L[0]); tapL(board, L[1]); state("CA")
        drag(board, L[2], L[1].x + L[1].width * 1.5f, L[1].y + L[1].height / 2); state("drag T")
        drag(board, L[0], L[2].x + L[2].width / 2 + 5, L[2].y + L[2].height / 2); state("reorder C to end")
        tapL(board, L[1]); state("tap A out")
        drag(board, L[2], L[2].x + 20, 100f + 300f); state("drag T out")
        shot(a, "build")
    }

    @Test
    fun explore2() = explore()
}
