/*
 * Bridges JWPlayer listener callbacks to the analytics PlayerAdapter lifecycle, turning player
 * events into start, join, pause, resume, buffer, seek, stop and fatal-error calls. Data from
 * time, meta and playlist-item events is cached in the last* fields, and the getters return those
 * values, falling back to the base class when a field is null. fireStop clears that cache for the
 * next view. fireStart records the playlist index that onPlaylistItem later compares to detect a
 * new item.
 */
package com.npaw.jwplayer

import com.jwplayer.pub.api.JWPlayer
import com.jwplayer.pub.api.events.AdBreakEndEvent
import com.jwplayer.pub.api.events.BufferEvent
import com.jwplayer.pub.api.events.CompleteEvent
import com.jwplayer.pub.api.events.ErrorEvent
import com.jwplayer.pub.api.events.EventType
import com.jwplayer.pub.api.events.FirstFrameEvent
import com.jwplayer.pub.api.events.IdleEvent
import com.jwplayer.pub.api.events.MetaEvent
import com.jwplayer.pub.api.events.PauseEvent
import com.jwplayer.pub.api.events.PlayEvent
import com.jwplayer.pub.api.events.PlaylistItemEvent
import com.jwplayer.pub.api.events.SeekEvent
import com.jwplayer.pub.api.events.SeekedEvent
import com.jwplayer.pub.api.events.SetupErrorEvent
import com.jwplayer.pub.api.events.TimeEvent
import com.jwplayer.pub.api.events.listeners.AdvertisingEvents
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents
import com.npaw.analytics.utils.Log
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.core.util.StringUtil
import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

open class JWPlayerAdapter(jwPlayer: JWPlayer?) : PlayerAdapter<JWPlayer>(jwPlayer),
    VideoPlayerEvents.OnCompleteListener,
    VideoPlayerEvents.OnTimeListener,
    VideoPlayerEvents.OnSeekedListener,
    VideoPlayerEvents.OnErrorListener,
    VideoPlayerEvents.OnIdleListener,
    VideoPlayerEvents.OnBufferListener,
    VideoPlayerEvents.OnPauseListener,
    VideoPlayerEvents.OnPlayListener,
    VideoPlayerEvents.OnPlaylistItemListener,
    VideoPlayerEvents.OnSetupErrorListener,
    VideoPlayerEvents.OnSeekListener,
    VideoPlayerEvents.OnFirstFrameListener,
    VideoPlayerEvents.OnMetaListener,
    AdvertisingEvents.OnAdBreakEndListener {

    /**
     * Set by onAdBreakEnd and consumed by the next onBuffer, which clears it whether or not a
     * buffer begin was fired.
     */
    private var skipNextBuffer = false
    /**
     * Playlist index captured when the view last started; it starts at 0, so a first item with
     * index 0 does not trigger a stop.
     */
    private var currentPlaylistIndex = 0
    /**
     * Not touched by resetValues, so the resource survives a stop until the next playlist item
     * replaces it.
     */
    var lastResource: String? = null
        private set
    /**
     * Also read by onTime to tell whether playback has moved since the previous time event.
     */
    var lastPlayhead: Double? = null
        private set
    var lastTitle: String? = null
        private set
    var lastBitrate: Long? = null
        private set
    /**
     * Width and height are set to null on stop, so getRendition returns null until new metadata
     * arrives.
     */
    var lastWidth: Int? = null
        private set
    var lastHeight: Int? = null
        private set
    var lastFrameRate: Double? = null
        private set
    var lastDroppedFrames: Int? = null
        private set

    override fun getAdapterVersion(): String {
        return "7.3.8"
    }

    /**
     * Properties above are declared first, so they are initialised before listeners are attached;
     * with a null player nothing is registered.
     */
    init {
        registerListeners()
    }

    /**
     * This event list must stay identical to the one in unregisterListeners, or some callbacks
     * would outlive the adapter.
     */
    override fun registerListeners() {
        super.registerListeners()
        player?.addListeners(
            this,
            EventType.COMPLETE,
            EventType.TIME,
            EventType.SEEKED,
            EventType.ERROR,
            EventType.IDLE,
            EventType.BUFFER,
            EventType.PAUSE,
            EventType.PLAY,
            EventType.PLAYLIST_ITEM,
            EventType.SETUP_ERROR,
            EventType.SEEK,
            EventType.AD_BREAK_END,
            EventType.FIRST_FRAME,
            EventType.META
        )
    }

    override fun unregisterListeners() {
        super.unregisterListeners()
        player?.removeListeners(
            this,
            EventType.COMPLETE,
            EventType.TIME,
            EventType.SEEKED,
            EventType.ERROR,
            EventType.IDLE,
            EventType.BUFFER,
            EventType.PAUSE,
            EventType.PLAY,
            EventType.PLAYLIST_ITEM,
            EventType.SETUP_ERROR,
            EventType.SEEK,
            EventType.AD_BREAK_END,
            EventType.FIRST_FRAME,
            EventType.META
        )
    }

    override fun onSeek(seekEvent: SeekEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onSeek")
        fireSeekBegin()
    }

    override fun onSeeked(seekedEvent: SeekedEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onSeeked")
        fireSeekEnd()
    }

    override fun onError(errorEvent: ErrorEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onError")
        // The exception's cause supplies the class name and the stack trace is cut to 10000
        // characters; with org.json a null value passed to put leaves that key out.
        val params = JSONObject().apply {
            put("error.message", errorEvent.message)
            put("error.class", errorEvent.exception?.cause?.javaClass?.name)
            put("error.code", errorEvent.errorCode.toString())
            put("error.trace", errorEvent.exception?.stackTraceToString()?.take(10000))
        }
        fireFatalError(errorEvent.errorCode.toString(), errorEvent.message, params.toString())
    }

    override fun onIdle(idleEvent: IdleEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onIdle")
    }

    override fun onBuffer(bufferEvent: BufferEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onBuffer")
        // A buffer raised right after an ad break ends is dropped once, then the flag is cleared.
        if (!skipNextBuffer) {
            fireBufferBegin()
        }
        skipNextBuffer = false
    }

    override fun onPause(pauseEvent: PauseEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onPause")
        firePause()
    }

    override fun onPlay(playEvent: PlayEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onPlay")
        // Playback resuming first closes any open buffer and seek, then signals resume and start.
        fireBufferEnd()
        fireSeekEnd()
        fireResume()
        fireStart()
    }

    override fun onPlaylistItem(playlistItemEvent: PlaylistItemEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onPlaylistItem")
        // A different playlist item means the previous view has ended
        if (currentPlaylistIndex != playlistItemEvent.index) {
            fireStop()
        }
        // These assignments must follow fireStop, because resetValues would otherwise overwrite
        // the new title.
        lastResource = playlistItemEvent.playlistItem.file
        lastTitle = playlistItemEvent.playlistItem.title
    }

    override fun onSetupError(setupErrorEvent: SetupErrorEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onSetupError")
        // The setup error message serves as both error code and message, with no extra parameters.
        fireFatalError(setupErrorEvent.message, setupErrorEvent.message, null)
    }

    /**
     * Duration is rounded half-up to two decimals, e.g. 12.3456 becomes 12.35; the base value is
     * used only without a player.
     */
    override fun getDuration():Double? = player?.let { BigDecimal(it.duration).setScale(2, RoundingMode.HALF_UP).toDouble() } ?: super.getDuration()

    override fun isLive(): Boolean? {
        val duration = getDuration()
        // A duration of exactly -1.0 is treated as live content.
        return if (duration != null) duration == -1.0 else super.isLive()
    }

    override fun getPlayerVersion(): String? {
        // Produces "JWPlayer-" followed by the player's version code.
        return player?.versionCode?.let {
            "${getPlayerName()}-$it"
        } ?: super.getPlayerVersion()
    }

    /**
     * Restores base-class defaults after a stop so the next view does not report the previous
     * view's values.
     */
    private fun resetValues() {
        lastPlayhead = super.getPlayhead()
        lastTitle = super.getTitle()
        lastBitrate = super.getBitrate()
        lastFrameRate = super.getFramesPerSecond()
        lastWidth = null
        lastHeight = null
        lastDroppedFrames = super.getDroppedFrames()
    }

    override fun getPlayerName(): String? {
        return "JWPlayer"
    }

    /**
     * Each getter below prefers the cached value and falls back to the base class when it is null.
     */
    override fun getResource(): String? {
        return lastResource ?: super.getResource()
    }

    override fun getTitle(): String? {
        return lastTitle ?: super.getTitle()
    }

    override fun getPlayhead(): Double? {
        return lastPlayhead ?: super.getPlayhead()
    }

    override fun getBitrate(): Long? {
        return lastBitrate ?: super.getBitrate()
    }

    override fun getFramesPerSecond(): Double? {
        return lastFrameRate ?: super.getFramesPerSecond()
    }

    override fun getDroppedFrames(): Int? {
        return lastDroppedFrames ?: super.getDroppedFrames()
    }

    override fun fireStop(params: Map<String, String>?) {
        // The stop is reported before the reset, so it still carries the ending view's values.
        super.fireStop(params)
        resetValues()
    }

    override fun onComplete(completeEvent: CompleteEvent) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onComplete")
        fireStop()
    }

    override fun onTime(timeEvent: TimeEvent) {
        val oldPlayhead = lastPlayhead
        // Join fires when two consecutive time events differ, e.g. 0.00 then 0.25; the first event
        // after a reset compares against the value resetValues assigned.
        lastPlayhead = BigDecimal(timeEvent.position).setScale(2, RoundingMode.HALF_UP).toDouble()
        // Join once the playhead starts moving
        if (!flagsState.isJoined) {
            if (oldPlayhead != null && oldPlayhead != lastPlayhead) {
                fireJoin()
            }
        }
        // Starts a view from time events alone when no play event has done so.
        if (!flagsState.isStarted) {
            fireStart()
        }
    }

    override fun fireStart(params: Map<String, String>?) {
        player?.run {
            // Records the index before delegating, so later playlist-item events can detect a
            // change.
            currentPlaylistIndex = playlistIndex
        }
        super.fireStart(params)
    }

    override fun onAdBreakEnd(adBreakEndEvent: AdBreakEndEvent) {
        // Ignore the buffer event raised when content resumes after the ad break
        if (flagsState.isJoined) {
            skipNextBuffer = true
        }
    }

    override fun onFirstFrame(firstFrameEvent: FirstFrameEvent?) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onFirstFrame")
        // A second join path alongside the playhead check in onTime.
        fireJoin()
    }

    override fun getRendition(): String? {
        // Any missing height, width or bitrate makes the rendition null instead of partial.
        val height: Int = lastHeight ?: return null
        val width: Int = lastWidth ?: return null
        val bitrate: Long = lastBitrate ?: return null
        return StringUtil.rendition(height, width, bitrate)
    }

    override fun onMeta(metaEvent: MetaEvent?) {
        Log.analytics.debug("[$adapterId | JWPlayerAdapter] Event detected: onMeta")
        // Only fields present in the metadata overwrite the cache; the video bitrate is widened to
        // Long.
        metaEvent?.metadata?.mVideoBitrate?.let { lastBitrate = it.toLong() }
        metaEvent?.metadata?.framerate?.let { lastFrameRate = it }
        metaEvent?.metadata?.width?.let { lastWidth = it }
        metaEvent?.metadata?.height?.let { lastHeight = it }
        metaEvent?.metadata?.droppedFrames?.let { lastDroppedFrames = it }
    }
}
