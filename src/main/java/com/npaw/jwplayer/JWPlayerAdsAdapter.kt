/*
 * Translates JW Player advertising events into the calls of the analytics ad adapter. Listeners
 * for ten ad event types are registered at construction, and most of them log the event and then
 * call the matching fire method. Values cached from events back the overridden getters: the
 * resource tag, the rounded playhead, the title, the break position and the quartile flags.
 * resetValues clears that cache when an ad completes and after fireStop, so the next ad starts
 * from defaults.
 */
package com.npaw.jwplayer

import com.jwplayer.pub.api.JWPlayer
import com.jwplayer.pub.api.events.AdBreakEndEvent
import com.jwplayer.pub.api.events.AdClickEvent
import com.jwplayer.pub.api.events.AdCompleteEvent
import com.jwplayer.pub.api.events.AdErrorEvent
import com.jwplayer.pub.api.events.AdImpressionEvent
import com.jwplayer.pub.api.events.AdPauseEvent
import com.jwplayer.pub.api.events.AdPlayEvent
import com.jwplayer.pub.api.events.AdRequestEvent
import com.jwplayer.pub.api.events.AdSkippedEvent
import com.jwplayer.pub.api.events.AdTimeEvent
import com.jwplayer.pub.api.events.EventType
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents
import com.jwplayer.pub.api.media.ads.AdPosition as JWAdPosition
import com.npaw.analytics.utils.Log
import com.npaw.analytics.video.ads.AdAdapter
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

class JWPlayerAdsAdapter(
    jwPlayer: JWPlayer?,
) : AdAdapter<JWPlayer>(jwPlayer),
    AdvertisingEvents.OnAdSkippedListener,
    AdvertisingEvents.OnAdCompleteListener,
    AdvertisingEvents.OnAdErrorListener,
    AdvertisingEvents.OnAdPauseListener,
    AdvertisingEvents.OnAdPlayListener,
    AdvertisingEvents.OnAdRequestListener,
    AdvertisingEvents.OnAdTimeListener,
    AdvertisingEvents.OnAdImpressionListener,
    AdvertisingEvents.OnAdClickListener,
    AdvertisingEvents.OnAdBreakEndListener {
    /**
     * Set from the request tag in onAdRequest, then overwritten with the play event's tag in
     * onAdPlay.
     */
    var lastResource: String? = null
        private set
    override val resource: String?
        get() = lastResource
    /**
     * Filled only by onAdTime, rounded to two decimals.
     */
    var lastPlayhead: Double? = null
    override val playhead: Double?
        get() = lastPlayhead
    /**
     * Changed only by impressions that carry a non-empty title, so title falls back to super.title
     * while this is null.
     */
    var adTitle: String? = null
        private set
    override val title: String?
        get() = adTitle ?: super.title
    /**
     * These flags make each quartile fire at most once per ad, until resetValues clears them.
     */
    private var firstQuartileFired = false
    private var secondQuartileFired = false
    private var thirdQuartileFired = false
    override val position: AdPosition
        get() = lastReportedAdPosition ?: AdPosition.UNKNOWN
    /**
     * Stays null until an onAdRequest arrives, so position reports UNKNOWN until then.
     */
    private var lastReportedAdPosition: AdPosition? = null
    /**
     * For example, a versionCode of 123 yields "JWPlayer-123".
     */
    override val playerVersion: String?
        get() =
            if (player?.versionCode != null) {
                "$playerName-${player?.versionCode}"
            } else {
                super.playerVersion
            }
    override val adapterVersion: String?
        get() = "7.3.8"
    override val playerName: String?
        get() = "JWPlayer"
    /**
     * Rounds the player's reported duration half-up to two decimals, for example 30.125 to 30.13.
     */
    override val duration: Double?
        get() = player?.let { BigDecimal(it.duration).setScale(2, RoundingMode.HALF_UP).toDouble() } ?: super.duration

    /**
     * State is reset before listeners are attached, so no event can read stale or unset values.
     */
    init {
        resetValues()
        registerListeners()
    }

    override fun registerListeners() {
        super.registerListeners()
        player?.addListeners(
            this,
            EventType.AD_SKIPPED,
            EventType.AD_COMPLETE,
            EventType.AD_ERROR,
            EventType.AD_PAUSE,
            EventType.AD_PLAY,
            EventType.AD_REQUEST,
            EventType.AD_TIME,
            EventType.AD_IMPRESSION,
            EventType.AD_CLICK,
            EventType.AD_BREAK_END,
        )
    }

    /**
     * Removes the same ten event types that registerListeners added.
     */
    override fun unregisterListeners() {
        super.unregisterListeners()
        player?.removeListeners(
            this,
            EventType.AD_SKIPPED,
            EventType.AD_COMPLETE,
            EventType.AD_ERROR,
            EventType.AD_PAUSE,
            EventType.AD_PLAY,
            EventType.AD_REQUEST,
            EventType.AD_TIME,
            EventType.AD_IMPRESSION,
            EventType.AD_CLICK,
            EventType.AD_BREAK_END,
        )
    }

    /**
     * Clears cached ad state after the parent stop, so the next ad does not inherit the old title,
     * position or quartiles.
     */
    override fun fireStop(params: Map<String, String?>?) {
        super.fireStop(params)
        resetValues()
    }

    override fun onAdBreakEnd(adBreakEndEvent: AdBreakEndEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdBreakEnd")
        fireAdBreakStop()
    }

    override fun onAdClick(adClickEvent: AdClickEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdClick")
        fireClick(adClickEvent.tag)
    }

    override fun onAdComplete(adCompleteEvent: AdCompleteEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdComplete")
        fireStop()
        resetValues()
    }

    override fun onAdError(adErrorEvent: AdErrorEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdError")
        // The error code is sent as a string, both as the fireError code and inside the JSON
        // metadata passed as the third argument.
        val errorCodeMetadata = JSONObject()
        errorCodeMetadata.put("adError.message", adErrorEvent.message)
        errorCodeMetadata.put("adError.tag", adErrorEvent.tag)
        errorCodeMetadata.put("adError.code", "${adErrorEvent.code}")
        errorCodeMetadata.put("adError.adErrorCode", adErrorEvent.adErrorCode)
        fireError("${adErrorEvent.code}", adErrorEvent.message, errorCodeMetadata.toString())
    }

    override fun onAdImpression(adImpressionEvent: AdImpressionEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdImpression")
        // A null or empty title leaves any earlier title in place.
        adImpressionEvent.adTitle?.takeIf { it.isNotEmpty() }?.let {
            adTitle = it
        }
        fireStart()
    }

    override fun onAdPause(adPauseEvent: AdPauseEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdPause")
        firePause()
    }

    override fun onAdPlay(adPlayEvent: AdPlayEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdPlay")
        lastResource = adPlayEvent.tag
        fireResume()
    }

    override fun onAdRequest(adRequestEvent: AdRequestEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdAdapter] Event detected: onAdRequest")
        // Maps the player's break position to the analytics enum, and any other value becomes
        // UNKNOWN.
        lastReportedAdPosition =
            when (adRequestEvent.adPosition) {
                JWAdPosition.PRE -> {
                    AdPosition.PRE
                }

                JWAdPosition.MID -> {
                    AdPosition.MID
                }

                JWAdPosition.POST -> {
                    AdPosition.POST
                }

                else -> {
                    AdPosition.UNKNOWN
                }
            }
        lastResource = adRequestEvent.tag
    }

    override fun onAdSkipped(adSkippedEvent: AdSkippedEvent) {
        fireSkip()
    }

    override fun onAdTime(adTimeEvent: AdTimeEvent) {
        // Half-up rounding to two decimals, for example a position of 7.456 gives 7.46.
        lastPlayhead = BigDecimal(adTimeEvent.position).setScale(2, RoundingMode.HALF_UP).toDouble()
        // The first time update after a start is treated as the join.
        if (!flagsState.isJoined) {
            fireJoin()
        }
        // The else-if chain fires at most one quartile per update. With a duration of 20, an
        // update at 5.5 fires quartile 1. If the first update is already at 16, it fires quartile
        // 1 only, and quartiles 2 and 3 follow on later updates. A null duration skips the checks.
        lastPlayhead?.let { playhead ->
            duration?.let { duration ->
                if (playhead > duration * 0.25 && !firstQuartileFired) {
                    fireQuartile(1)
                    firstQuartileFired = true
                } else if (playhead > duration * 0.50 && !secondQuartileFired) {
                    fireQuartile(2)
                    secondQuartileFired = true
                } else if (playhead > duration * 0.75 && !thirdQuartileFired) {
                    fireQuartile(3)
                    thirdQuartileFired = true
                }
            }
        }
    }

    /**
     * Resource and playhead go back to the parent's values, not to null.
     */
    private fun resetValues() {
        lastReportedAdPosition = null
        lastResource = super.resource
        lastPlayhead = super.playhead
        firstQuartileFired = false
        secondQuartileFired = false
        thirdQuartileFired = false
        adTitle = null
    }
}
