// Small working replacement for the analytics SDK's ad adapter (see stubs/com/npaw/analytics/video/BaseAdapter.kt):
// its values are properties, null until an adapter gives them. An ad break is open from an ad's start
// until fireAdBreakStop.
package com.npaw.analytics.video.ads

import com.npaw.analytics.video.BaseAdapter

abstract class AdAdapter<T>(player: T?) : BaseAdapter<T>(player) {
    enum class AdPosition { PRE, MID, POST, UNKNOWN }

    open val resource: String? = null
    open val playhead: Double? = null
    open val title: String? = null
    open val position: AdPosition = AdPosition.UNKNOWN
    open val playerVersion: String? = null
    open val adapterVersion: String? = null
    open val playerName: String? = null
    open val duration: Double? = null
    private var breakOpen = false

    override fun fireStart(params: Map<String, String>?) {
        breakOpen = true
        super.fireStart(params)
    }

    open fun fireStop(params: Map<String, String?>? = null) = stop(params)

    open fun fireSkip() = fireStop(mapOf("skipped" to "true"))

    open fun fireQuartile(quartile: Int) = fire(flagsState.isStarted, "quartile", mapOf("quartile" to "$quartile"))

    open fun fireClick(url: String?) = fire(flagsState.isStarted, "click", mapOf("url" to url))

    open fun fireError(code: String?, message: String?, metadata: String?) = reportError(code, message, metadata)

    open fun fireAdBreakStop() = fire(breakOpen, "adBreakStop").also { breakOpen = false }
}
