// Stand-in for the JW Player SDK's listener types (see stubs/com/jwplayer/pub/api/JWPlayer.kt).
package com.jwplayer.pub.api.events.listeners

import com.jwplayer.pub.api.events.*

interface EventListener

/**
 * Holds only the listeners the adapters use; the SDK's VideoPlayerEvents has more, such as
 * OnReadyListener.
 */
interface VideoPlayerEvents {
    interface OnCompleteListener : EventListener { fun onComplete(completeEvent: CompleteEvent) }
    interface OnTimeListener : EventListener { fun onTime(timeEvent: TimeEvent) }
    interface OnSeekedListener : EventListener { fun onSeeked(seekedEvent: SeekedEvent) }
    interface OnErrorListener : EventListener { fun onError(errorEvent: ErrorEvent) }
    interface OnIdleListener : EventListener { fun onIdle(idleEvent: IdleEvent) }
    interface OnBufferListener : EventListener { fun onBuffer(bufferEvent: BufferEvent) }
    interface OnPauseListener : EventListener { fun onPause(pauseEvent: PauseEvent) }
    interface OnPlayListener : EventListener { fun onPlay(playEvent: PlayEvent) }
    interface OnPlaylistItemListener : EventListener { fun onPlaylistItem(playlistItemEvent: PlaylistItemEvent) }
    interface OnSetupErrorListener : EventListener { fun onSetupError(setupErrorEvent: SetupErrorEvent) }
    interface OnSeekListener : EventListener { fun onSeek(seekEvent: SeekEvent) }
    interface OnFirstFrameListener : EventListener { fun onFirstFrame(firstFrameEvent: FirstFrameEvent?) }
    interface OnMetaListener : EventListener { fun onMeta(metaEvent: MetaEvent?) }
}

/**
 * Likewise partial: the SDK's AdvertisingEvents also has others, such as OnAdBreakStartListener.
 */
interface AdvertisingEvents {
    interface OnAdBreakEndListener : EventListener { fun onAdBreakEnd(adBreakEndEvent: AdBreakEndEvent) }
    interface OnAdSkippedListener : EventListener { fun onAdSkipped(adSkippedEvent: AdSkippedEvent) }
    interface OnAdCompleteListener : EventListener { fun onAdComplete(adCompleteEvent: AdCompleteEvent) }
    interface OnAdErrorListener : EventListener { fun onAdError(adErrorEvent: AdErrorEvent) }
    interface OnAdPauseListener : EventListener { fun onAdPause(adPauseEvent: AdPauseEvent) }
    interface OnAdPlayListener : EventListener { fun onAdPlay(adPlayEvent: AdPlayEvent) }
    interface OnAdRequestListener : EventListener { fun onAdRequest(adRequestEvent: AdRequestEvent) }
    interface OnAdTimeListener : EventListener { fun onAdTime(adTimeEvent: AdTimeEvent) }
    interface OnAdImpressionListener : EventListener { fun onAdImpression(adImpressionEvent: AdImpressionEvent) }
    interface OnAdClickListener : EventListener { fun onAdClick(adClickEvent: AdClickEvent) }
}
