package com.quabetra.letterpress.helper

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.Preferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SoundHelper(private val context: Context) {

    /**
     * Up to 12 sounds can overlap. Beyond that SoundPool stops the lowest-priority stream, and
     * every sound here plays at priority 1.
     */
    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(12)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    /**
     * Maps each resource id to the pool's sound id. playSound ignores any id not loaded in init.
     */
    private val soundIds = mutableMapOf<Int, Int>()
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        loadSound(context, 2131755009)
        loadSound(context, 2131755010)
        loadSound(context, 2131755011)
        loadSound(context, 2131755012)
        loadSound(context, 2131755015)
        loadSound(context, 2131755018)
        loadSound(context, 2131755021)
        loadSound(context, 2131755022)
        loadSound(context, 2131755023)
        loadSound(context, 2131755024)
    }

    private fun loadSound(context: Context, resourceId: Int) {
        // Loading is asynchronous, so a play issued before a sound finishes loading produces no
        // sound.
        soundIds[resourceId] = soundPool.load(context, resourceId, 1)
    }

    fun playSound(resourceId: Int) {
        Debugging.log("SoundHelper", "SOUND: playSound resourceId=$resourceId" )
        if (Preferences.isSoundEnabled()) {
            soundIds[resourceId]?.let { soundId ->
                soundPool.play(
                    soundId,
                    1f,  // volume left
                    1f,  // volume right
                    1,   // priority
                    0,   // loop (0 = no loop, -1 = loop)
                    1f   // playback rate
                )
            }
        }
    }

    fun playIntroSounds() {
        if (Preferences.isSoundEnabled()) {
            // The second sound starts 150 ms after the first, off the UI thread. The preference is
            // checked again inside each playSound.
            scope.launch {
                playSound(2131755011)
                delay(150)
                playSound(2131755012)
            }
        }
    }

    companion object
}
