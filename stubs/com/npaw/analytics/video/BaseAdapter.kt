// Small working replacement for the analytics SDK's adapter base (the SDK is not served here): the
// state machine of a view that PlayerAdapter and AdAdapter share. Each event that passes its check
// reaches every listener added with addEventListener, with its name and params, as the SDK's plugin
// would receive it before sending it on; an event that its check refuses reaches nobody.
package com.npaw.analytics.video

import java.util.UUID

class FlagsState {
    var isStarted = false
    var isJoined = false
    var isPaused = false
    var isBuffering = false
    var isSeeking = false
}

abstract class BaseAdapter<T>(val player: T?) {
    val adapterId: String = UUID.randomUUID().toString()
    var flagsState = FlagsState()
        private set
    private val eventListeners = mutableListOf<(name: String, params: Map<String, String?>) -> Unit>()

    fun addEventListener(listener: (name: String, params: Map<String, String?>) -> Unit) {
        eventListeners += listener
    }

    /** Reports the event [name] when [allowed], after [change] has moved the flags on. */
    protected fun fire(allowed: Boolean, name: String, params: Map<String, String?>? = null, change: FlagsState.() -> Unit = {}) {
        if (!allowed) return
        flagsState.change()
        eventListeners.forEach { it(name, params.orEmpty()) }
    }

    open fun registerListeners() {}

    open fun unregisterListeners() {}

    open fun fireStart(params: Map<String, String>? = null) = fire(!flagsState.isStarted, "start", params) { isStarted = true }

    open fun fireJoin() = fire(flagsState.isStarted && !flagsState.isJoined, "join") { isJoined = true }

    open fun firePause() = fire(flagsState.isStarted && !flagsState.isPaused, "pause") { isPaused = true }

    open fun fireResume() = fire(flagsState.isPaused, "resume") { isPaused = false }

    /** Ends a started view and clears its flags. */
    protected fun stop(params: Map<String, String?>?) {
        fire(flagsState.isStarted, "stop", params)
        flagsState = FlagsState()
    }

    protected fun reportError(code: String?, message: String?, metadata: String?) =
        fire(true, "error", mapOf("code" to code, "message" to message, "metadata" to metadata))
}
