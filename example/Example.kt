// The example: plays the app's part and the analytics SDK plugin's part. It attaches both adapters to
// the stand-in player, prints each event that they report with their values, and hands the player a
// short session.
package com.npaw.jwplayer.example

import com.jwplayer.pub.api.JWPlayer
import com.jwplayer.pub.api.events.*
import com.jwplayer.pub.api.media.ads.AdPosition
import com.npaw.jwplayer.BuildConfig
import com.npaw.jwplayer.JWPlayerAdapter
import com.npaw.jwplayer.JWPlayerAdsAdapter

fun main() {
    println("${BuildConfig.LIBRARY_PACKAGE_NAME} ${BuildConfig.VERSION_NAME} (${BuildConfig.BUILD_TYPE})")
    // The version code gives the player version, JWPlayer-4.19.0. The duration, which both
    // adapters read, is set by hand before each stretch below.
    val player = JWPlayer(versionCode = "4.19.0")
    val content = JWPlayerAdapter(player)
    val ads = JWPlayerAdsAdapter(player)
    content.addEventListener { name, params ->
        with(content) {
            println("  content $name $params | resource=${getResource()} title=${getTitle()} duration=${getDuration()} " +
                "live=${isLive()} playhead=${getPlayhead()} rendition=${getRendition()} fps=${getFramesPerSecond()} " +
                "dropped=${getDroppedFrames()} player=${getPlayerName()} ${getPlayerVersion()} adapter=${getAdapterVersion()}")
        }
    }
    ads.addEventListener { name, params ->
        with(ads) {
            println("  ads $name $params | position=$position resource=$resource title=$title duration=$duration " +
                "playhead=$playhead player=$playerName $playerVersion adapter=$adapterVersion")
        }
    }
    // Each event's class name is printed before delivery, so the report lines under it are the
    // ones it caused.
    fun send(vararg events: Event) = events.forEach {
        println("> ${it.javaClass.simpleName}")
        player.deliver(it)
    }
    val preRoll = "https://ads.example.com/pre-roll.xml"
    val midRoll = "https://ads.example.com/mid-roll.xml"

    send(PlaylistItemEvent(0, PlaylistItem("https://video.example.com/first.m3u8", "First video")))
    player.duration = 30.0
    send(AdRequestEvent(AdPosition.PRE, preRoll), AdPlayEvent("$preRoll#media"), AdImpressionEvent("Pre-roll"))
    send(AdTimeEvent(1.0), AdTimeEvent(8.0), AdTimeEvent(16.0), AdTimeEvent(23.0), AdClickEvent(preRoll))
    send(AdCompleteEvent(), AdBreakEndEvent())
    player.duration = 120.125
    // 0.0 and 0.504 round to 0.0 and 0.5 at two decimals, which differ, so the join comes on the
    // second time update and FirstFrameEvent adds none.
    send(PlayEvent(), TimeEvent(0.0), TimeEvent(0.504), FirstFrameEvent())
    send(MetaEvent(Metadata(mVideoBitrate = 2_500_000, framerate = 25.0, width = 1280, height = 720, droppedFrames = 3)))
    send(PauseEvent(), PlayEvent(), SeekEvent(), SeekedEvent(), BufferEvent(), PlayEvent())
    player.duration = 20.0
    send(AdRequestEvent(AdPosition.MID, midRoll), AdPlayEvent(midRoll), AdImpressionEvent(""), AdTimeEvent(1.0))
    // The view was joined when this break ended, so the first buffer after it is dropped and only
    // the second is reported; PlayEvent then ends it.
    send(AdPauseEvent(), AdPlayEvent(midRoll), AdSkippedEvent(), AdBreakEndEvent(), BufferEvent(), BufferEvent(), PlayEvent())
    send(PlaylistItemEvent(1, PlaylistItem("https://video.example.com/live.m3u8", "Live channel")))
    // A duration of -1 marks the live item.
    player.duration = -1.0
    send(PlayEvent(), TimeEvent(10.0), TimeEvent(11.0), CompleteEvent())
    send(AdErrorEvent("VAST request timed out", midRoll, 301, 20301))
    // CompleteEvent stopped the view above, so this PlayEvent starts it again and the fatal error
    // has a view to stop.
    send(PlayEvent(), ErrorEvent("Decoder failed", 232011, Exception("playback", IllegalStateException("codec"))))
    send(SetupErrorEvent("Player setup failed"))
    content.unregisterListeners()
    ads.unregisterListeners()
    // Both adapters are detached, so this event prints only its own line.
    send(PlayEvent())
}
