/*
 * Runs Runnables on one shared coroutine scope on the Default dispatcher, either at once or after
 * a delay. Any Throwable is logged through Debugging.e rather than thrown back to the caller.
 */
package com.quabetra.letterpress.helper

import com.quabetra.letterpress.Debugging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object RunnableHelper {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later calls still run.
     * The scope is never cancelled.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    @JvmStatic
    fun runDelayed(delayTime: Long, runnable: Runnable) {
        scope.launch {
            try {
                // A delay of zero or less returns at once, so the runnable runs without waiting.
                delay(delayTime)
                runnable.run()
            } catch (t: Throwable) {
                Debugging.e(t)
            }
        }
    }

    /** Another name for runInScope. */
    @JvmStatic
    fun runInBackground(runnable: Runnable) {
        runInScope(runnable)
    }

    @JvmStatic
    fun runInScope(runnable: Runnable) {
        scope.launch {
            try {
                runnable.run()
            } catch (t: Throwable) {
                Debugging.e(t)
            }
        }
    }
}
