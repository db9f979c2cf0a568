package com.quabetra.letterpress.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.fragment.app.DialogFragment
import com.quabetra.letterpress.R
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayShotTmpTest : PlayMatchTest() {
    private fun shot(v: View, name: String) {
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        FileOutputStream("/tmp/playshot/$name.png").use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun shots() {
        val m = newMatchPublic()
        val a = openPublic(m)
        a.findViewById<View>(R.id.nextIcon).performClick()
        settlePublic()
        val d = a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
        shot(d.dialog!!.window!!.decorView, "menu")
        shot(a.window.decorView, "board")
    }
}
