package com.inmobi.media

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.launch

class RefreshableValue(
    @Volatile
    private var value: Any?,
    private val refreshLogic: () -> Any?,
    private val alwaysRefresh: Boolean = false,
    refreshNow: Boolean = false
) : ReadOnlyProperty<Any?, Any?> {

    /**
     * Set while a refresh runs, so at most one runs at a time.
     */
    private val refreshing = AtomicBoolean(false)
    var refreshed = false

    init {
        if (refreshNow)
            refresh()
    }

    // Starts a background refresh; calls while one is running are ignored
    fun refresh(){
        if (refreshing.compareAndSet(false, true)) {
            refreshed = true
            CoroutineScopes.background.launch {
                value = refreshLogic()
                refreshing.set(false)
            }
        }
    }

    /**
     * A read starts the refresh when needed but never waits for it; the refreshed value shows only
     * on a later read.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        if (alwaysRefresh || !refreshed)
            refresh()
        return value
    }
}
