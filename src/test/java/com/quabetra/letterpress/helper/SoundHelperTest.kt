/*
 * Checks, through Robolectric's SoundPool shadow, that a click requested before its sound has
 * loaded is not played at once. It must play as soon as the load is reported.
 */
package com.quabetra.letterpress.helper

import android.media.SoundPool
import org.robolectric.RuntimeEnvironment
import com.quabetra.letterpress.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoundHelperTest {

    @Test
    fun aSoundOutsideThePreloadedSetPlaysOnceItHasLoaded() {
        val helper = SoundHelper(RuntimeEnvironment.getApplication())
        // soundPool is private, so reflection reads it to reach its shadow.
        val pool = SoundHelper::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(helper) as SoundPool

        helper.playClick()
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click))

        shadowOf(pool).notifyResourceLoaded(R.raw.click, true)
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click))
    }
}
