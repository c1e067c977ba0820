// Stand-in for the JW Player SDK's events (see stubs/com/jwplayer/pub/api/JWPlayer.kt): each event
// names its type and calls the matching method of a listener registered for that type.
package com.jwplayer.pub.api.events

import com.jwplayer.pub.api.events.listeners.AdvertisingEvents
import com.jwplayer.pub.api.events.listeners.EventListener
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents
import com.jwplayer.pub.api.media.ads.AdPosition

/**
 * Only the types these adapters use are listed; the SDK's EventType has more, such as READY.
 */
enum class EventType {
    COMPLETE, TIME, SEEKED, ERROR, IDLE, BUFFER, PAUSE, PLAY, PLAYLIST_ITEM, SETUP_ERROR, SEEK, FIRST_FRAME, META,
    AD_BREAK_END, AD_SKIPPED, AD_COMPLETE, AD_ERROR, AD_PAUSE, AD_PLAY, AD_REQUEST, AD_TIME, AD_IMPRESSION, AD_CLICK
}

abstract class Event(val type: EventType) {
    internal abstract fun sendTo(listener: EventListener)
}

class PlaylistItem(val file: String?, val title: String?)

class Metadata(
    val mVideoBitrate: Int? = null,
    val framerate: Double? = null,
    val width: Int? = null,
    val height: Int? = null,
    val droppedFrames: Int? = null,
)

class CompleteEvent : Event(EventType.COMPLETE) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnCompleteListener).onComplete(this)
}

/**
 * Carries only the position, while the SDK's TimeEvent also gives the duration.
 */
class TimeEvent(val position: Double) : Event(EventType.TIME) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnTimeListener).onTime(this)
}

class SeekedEvent : Event(EventType.SEEKED) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnSeekedListener).onSeeked(this)
}

class ErrorEvent(val message: String?, val errorCode: Int, val exception: Exception?) : Event(EventType.ERROR) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnErrorListener).onError(this)
}

class IdleEvent : Event(EventType.IDLE) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnIdleListener).onIdle(this)
}

class BufferEvent : Event(EventType.BUFFER) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnBufferListener).onBuffer(this)
}

class PauseEvent : Event(EventType.PAUSE) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnPauseListener).onPause(this)
}

class PlayEvent : Event(EventType.PLAY) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnPlayListener).onPlay(this)
}

class PlaylistItemEvent(val index: Int, val playlistItem: PlaylistItem) : Event(EventType.PLAYLIST_ITEM) {
    override fun sendTo(listener: EventListener) =
        (listener as VideoPlayerEvents.OnPlaylistItemListener).onPlaylistItem(this)
}

class SetupErrorEvent(val message: String?) : Event(EventType.SETUP_ERROR) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnSetupErrorListener).onSetupError(this)
}

class SeekEvent : Event(EventType.SEEK) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnSeekListener).onSeek(this)
}

class FirstFrameEvent : Event(EventType.FIRST_FRAME) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnFirstFrameListener).onFirstFrame(this)
}

class MetaEvent(val metadata: Metadata?) : Event(EventType.META) {
    override fun sendTo(listener: EventListener) = (listener as VideoPlayerEvents.OnMetaListener).onMeta(this)
}

class AdBreakEndEvent : Event(EventType.AD_BREAK_END) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdBreakEndListener).onAdBreakEnd(this)
}

class AdSkippedEvent : Event(EventType.AD_SKIPPED) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdSkippedListener).onAdSkipped(this)
}

class AdCompleteEvent : Event(EventType.AD_COMPLETE) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdCompleteListener).onAdComplete(this)
}

class AdErrorEvent(val message: String?, val tag: String?, val code: Int, val adErrorCode: Int) : Event(EventType.AD_ERROR) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdErrorListener).onAdError(this)
}

class AdPauseEvent : Event(EventType.AD_PAUSE) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdPauseListener).onAdPause(this)
}

class AdPlayEvent(val tag: String?) : Event(EventType.AD_PLAY) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdPlayListener).onAdPlay(this)
}

class AdRequestEvent(val adPosition: AdPosition?, val tag: String?) : Event(EventType.AD_REQUEST) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdRequestListener).onAdRequest(this)
}

class AdTimeEvent(val position: Double) : Event(EventType.AD_TIME) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdTimeListener).onAdTime(this)
}

class AdImpressionEvent(val adTitle: String?) : Event(EventType.AD_IMPRESSION) {
    override fun sendTo(listener: EventListener) =
        (listener as AdvertisingEvents.OnAdImpressionListener).onAdImpression(this)
}

class AdClickEvent(val tag: String?) : Event(EventType.AD_CLICK) {
    override fun sendTo(listener: EventListener) = (listener as AdvertisingEvents.OnAdClickListener).onAdClick(this)
}
