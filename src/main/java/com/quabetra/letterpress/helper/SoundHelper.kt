package com.quabetra.letterpress.helper

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

import com.quabetra.letterpress.Debugging
import com.quabetra.letterpress.Preferences
import com.quabetra.letterpress.R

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
     * Maps each resource id to the pool's sound id. An id not loaded in init is loaded by its first
     * playSound and plays once loading completes.
     */
    private val soundIds = mutableMapOf<Int, Int>()
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /** Pool sound ids waiting for their load to finish before they play. */
    private val pendingPlays = mutableSetOf<Int>()

    /** The streams started last, so stopSounds can stop them. */
    private val streams = RecentStreams(12)

    init {
        soundPool.setOnLoadCompleteListener { pool, sampleId, status ->
            val waiting = synchronized(pendingPlays) { pendingPlays.remove(sampleId) }
            if (waiting && status == 0) {
                streams += pool.play(sampleId, 1f, 1f, 1, 0, 1f)
            }
        }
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
            if (resourceId !in soundIds) {
                // An id that names no sound resource (such as 0 for "no sound") plays nothing.
                try {
                    synchronized(pendingPlays) {
                        loadSound(context, resourceId)
                        soundIds[resourceId]?.let { pendingPlays.add(it) }
                    }
                } catch (e: Exception) {
                    Debugging.log("SoundHelper", "SOUND: no sound for resourceId=$resourceId")
                }
                return
            }
            soundIds[resourceId]?.let { soundId ->
                streams += soundPool.play(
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

    fun play(resourceId: Int) {
        playSound(resourceId)
    }

    fun playClick() {
        playSound(R.raw.click)
    }

    fun onButtonPress() {
        playClick()
    }

    /**
     * Stops the sounds still playing, e.g. before a screen closes with its own sound.
     */
    fun stopSounds() {
        for (streamId in streams.drain()) {
            soundPool.stop(streamId)
        }
    }

    fun stop() {
        stopSounds()
    }

    fun stopAll() {
        stopSounds()
    }

    /** All audio here is sound effects; they stop like any other sound. */
    fun stopMusic() {
        stopSounds()
    }

    /**
     * Keeps the ids of the last max streams; older ones have ended or been reclaimed by the pool.
     * A failed play (stream id 0) is not kept.
     */
    private class RecentStreams(private val max: Int) {
        private val ids = ArrayDeque<Int>()

        @Synchronized
        operator fun plusAssign(streamId: Int) {
            if (streamId == 0) return
            ids.addLast(streamId)
            if (ids.size > max) ids.removeFirst()
        }

        @Synchronized
        fun drain(): List<Int> {
            val list = ids.toList()
            ids.clear()
            return list
        }
    }

    companion object
}
