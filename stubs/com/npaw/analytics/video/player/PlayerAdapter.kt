// Small working replacement for the analytics SDK's content adapter (see stubs/com/npaw/analytics/video/BaseAdapter.kt):
// its values are get-functions, null until an adapter gives them.
package com.npaw.analytics.video.player

import com.npaw.analytics.video.BaseAdapter

/**
 * Its fire methods only pass events to listeners added with addEventListener, while the SDK's
 * adapter hands them to its analytics plugin to send on.
 */
abstract class PlayerAdapter<T>(player: T?) : BaseAdapter<T>(player) {
    open fun getDuration(): Double? = null
    open fun isLive(): Boolean? = null
    open fun getPlayerVersion(): String? = null
    open fun getPlayerName(): String? = null
    open fun getAdapterVersion(): String? = null
    open fun getResource(): String? = null
    open fun getTitle(): String? = null
    open fun getPlayhead(): Double? = null
    open fun getBitrate(): Long? = null
    open fun getFramesPerSecond(): Double? = null
    open fun getDroppedFrames(): Int? = null
    open fun getRendition(): String? = null

    open fun fireStop(params: Map<String, String>? = null) = stop(params)

    open fun fireBufferBegin() = fire(flagsState.isStarted && !flagsState.isBuffering, "bufferBegin") { isBuffering = true }

    open fun fireBufferEnd() = fire(flagsState.isBuffering, "bufferEnd") { isBuffering = false }

    open fun fireSeekBegin() = fire(flagsState.isStarted && !flagsState.isSeeking, "seekBegin") { isSeeking = true }

    open fun fireSeekEnd() = fire(flagsState.isSeeking, "seekEnd") { isSeeking = false }

    /** Reports the error, then stops the view. */
    open fun fireFatalError(code: String?, message: String?, metadata: String?) {
        reportError(code, message, metadata)
        fireStop()
    }
}
