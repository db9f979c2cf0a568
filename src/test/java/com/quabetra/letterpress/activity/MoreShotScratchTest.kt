package com.quabetra.letterpress.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.quabetra.letterpress.ServerTest
import com.quabetra.letterpress.R
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import java.io.FileOutputStream

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MoreShotScratchTest : ServerTest() {
    private fun shot(v: View, name: String, h: Int = 1920) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, h)
        val b = Bitmap.createBitmap(1080, h, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        FileOutputStream("/tmp/$name.png").use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    @Test
    fun shots() {
        signIn("Ann")
        val more = Robolectric.buildActivity(MoreActivity::class.java).setup().get()
        val list = more.findViewById<android.widget.ListView>(R.id.listView)
        shot(more.window.decorView, "more1")
        list.setSelection(list.adapter.count - 1)
        shot(more.window.decorView, "more2")
        tapRow(list, "unlockpaidversion")
        val q = Robolectric.buildActivity(QuabetraActivity::class.java, shadowOf(more).nextStartedActivityForResult.intent).setup().get()
        shot(q.window.decorView, "unlock")
        tapRow(list, "manageaccount")
        val a = Robolectric.buildActivity(QuabetraActivity::class.java, shadowOf(more).nextStartedActivityForResult.intent).setup().get()
        shot(a.window.decorView, "account")
    }
}
