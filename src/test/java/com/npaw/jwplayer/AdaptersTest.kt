/*
 * Runs JWPlayerAdapter and JWPlayerAdsAdapter against one JWPlayer, and constructing them is all
 * it takes for them to hear its events. Every test passes events through send, which returns the
 * report names, each prefixed with content or ads, and leaves their params in params to read.
 * JUnit 5 by default builds a new instance per test, so each test starts with fresh adapters,
 * flags and lists.
 */
package com.npaw.jwplayer

import com.jwplayer.pub.api.JWPlayer
import com.jwplayer.pub.api.events.*
import com.jwplayer.pub.api.media.ads.AdPosition
import com.npaw.analytics.video.ads.AdAdapter
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Both adapters on one stand-in player, as an app joins them; each report is recorded. */
class AdaptersTest {
    /**
     * The 20.0 duration becomes the ad duration, and the version code becomes the player version
     * JWPlayer-4.19.0 of both adapters.
     */
    private val player = JWPlayer(duration = 20.0, versionCode = "4.19.0")
    private val content = JWPlayerAdapter(player)
    private val ads = JWPlayerAdsAdapter(player)
    private val reports = mutableListOf<String>()
    private val params = mutableListOf<Map<String, String?>>()

    init {
        // Both listeners fill the same two lists in step, so params[i] holds the params of
        // reports[i].
        content.addEventListener { name, p -> reports += "content $name"; params += p }
        ads.addEventListener { name, p -> reports += "ads $name"; params += p }
    }

    /** Hands the player [events] and gives what the adapters reported meanwhile. */
    private fun send(vararg events: Event): List<String> {
        // Clearing first keeps earlier reports out of the result, and params stays filled for the
        // test until the next send. toList copies the names, so the next clear leaves the returned
        // list as it was.
        reports.clear()
        params.clear()
        events.forEach(player::deliver)
        return reports.toList()
    }

    @Test
    fun `play, pause, seek, buffer and complete drive the content view`() {
        assertEquals(listOf("content start"), send(PlayEvent()))
        assertEquals(listOf("content join"), send(FirstFrameEvent()))
        assertEquals(listOf("content pause", "content resume"), send(PauseEvent(), PlayEvent()))
        assertEquals(listOf("content seekBegin", "content seekEnd"), send(SeekEvent(), SeekedEvent()))
        assertEquals(
            listOf("content seekBegin", "content bufferBegin", "content bufferEnd", "content seekEnd"),
            send(SeekEvent(), BufferEvent(), PlayEvent()),
        )
        // Gives the adapter a playhead, so the null check after the stop shows that stopping
        // clears it.
        send(TimeEvent(3.0))
        assertEquals(listOf("content stop"), send(CompleteEvent()))
        assertNull(content.getPlayhead())
    }

    @Test
    fun `time updates start the view and join once two rounded positions differ`() {
        assertEquals(listOf("content start"), send(TimeEvent(0.0)))
        // 0.004 rounds to 0.0 at two decimals, the same as the first position, so nothing is
        // reported; 0.006 rounds to 0.01, which differs, so it joins and the playhead reads 0.01.
        assertEquals(listOf<String>(), send(TimeEvent(0.004)))
        assertEquals(listOf("content join"), send(TimeEvent(0.006)))
        assertEquals(0.01, content.getPlayhead())
    }

    @Test
    fun `the one buffer after an ad break is skipped only when joined`() {
        // The break ends before FirstFrameEvent joins the view, and this buffer is still reported
        // though the view is joined by now, so the test expects the skip to hinge on being joined
        // when the break ends.
        send(PlayEvent(), AdBreakEndEvent(), FirstFrameEvent())
        assertEquals(listOf("content bufferBegin"), send(BufferEvent()))
        // This PlayEvent also ends the buffer begun above, without which the later bufferBegin
        // would be refused while isBuffering is set.
        send(PlayEvent(), AdBreakEndEvent())
        assertEquals(listOf<String>(), send(BufferEvent()))
        assertEquals(listOf("content bufferBegin"), send(BufferEvent()))
    }

    @Test
    fun `another playlist item ends the view, the same one does not`() {
        val seen = mutableListOf<String>()
        // This listener reads resource and title as each report goes out, so stop a.m3u8 A shows
        // that the stop is reported before item b's values take over.
        content.addEventListener { name, _ -> seen += "$name ${content.getResource()} ${content.getTitle()}" }
        send(PlaylistItemEvent(0, PlaylistItem("a.m3u8", "A")), PlayEvent(), PlaylistItemEvent(0, PlaylistItem("a.m3u8", "A")))
        send(PlaylistItemEvent(1, PlaylistItem("b.m3u8", "B")), PlayEvent())
        assertEquals(listOf("start a.m3u8 A", "stop a.m3u8 A", "start b.m3u8 B"), seen)
    }

    @Test
    fun `content values come from the player, rounded half up, live at -1`() {
        // 2.125 is exact in binary, so it pins the rounding mode: half up gives 2.13, where half
        // even would give 2.12.
        player.duration = 2.125
        assertEquals(2.13, content.getDuration())
        assertEquals(false, content.isLive())
        player.duration = -1.0
        assertEquals(true, content.isLive())
        assertEquals("JWPlayer", content.getPlayerName())
        assertEquals("JWPlayer-4.19.0", content.getPlayerVersion())
        assertEquals("7.3.8", content.getAdapterVersion())
    }

    @Test
    fun `meta data gives a rendition once width, height and bitrate are known, until the view stops`() {
        // No height has come yet, so there is no rendition; the next MetaEvent adds it, and the
        // values from both events combine.
        send(PlayEvent(), MetaEvent(Metadata(mVideoBitrate = 800_000, width = 640)))
        assertNull(content.getRendition())
        send(MetaEvent(Metadata(height = 360, framerate = 25.0, droppedFrames = 2)))
        // 800_000 lies between 1_000 and 1_000_000, so StringUtil prints 800_000 / 1e3 with no
        // decimals.
        assertEquals("640x360@800Kbps", content.getRendition())
        assertEquals(800_000L, content.getBitrate())
        assertEquals(25.0, content.getFramesPerSecond())
        assertEquals(2, content.getDroppedFrames())
        send(CompleteEvent())
        assertNull(content.getRendition())
        assertNull(content.getBitrate())
    }

    @Test
    fun `a player error is fatal and carries its metadata, a setup error too`() {
        send(PlayEvent())
        // A 20_000-character message makes the trace longer than the 10_000 characters the
        // metadata keeps.
        val cause = IllegalStateException("x".repeat(20_000))
        assertEquals(listOf("content error", "content stop"), send(ErrorEvent("Decoder failed", 232011, Exception(cause))))
        assertEquals("232011", params[0]["code"])
        assertEquals("Decoder failed", params[0]["message"])
        val metadata = JSONObject(params[0]["metadata"])
        assertEquals("Decoder failed", metadata["error.message"])
        // The class is the cause's, not that of the Exception wrapping it.
        assertEquals("java.lang.IllegalStateException", metadata["error.class"])
        assertEquals("232011", metadata["error.code"])
        assertEquals(10_000, metadata.getString("error.trace").length)
        send(ErrorEvent(null, 7, null))
        assertEquals(setOf("error.code"), JSONObject(params[0]["metadata"]).keySet())
        // The view stopped above, so no stop is reported here whatever a setup error does; its
        // message also serves as its code.
        assertEquals(listOf("content error"), send(SetupErrorEvent("Setup failed")))
        assertEquals(mapOf("code" to "Setup failed", "message" to "Setup failed", "metadata" to null), params[0])
    }

    @Test
    fun `an ad is tracked from request to break end`() {
        send(AdRequestEvent(AdPosition.PRE, "pre.xml"))
        assertEquals(AdAdapter.AdPosition.PRE, ads.position)
        assertEquals("pre.xml", ads.resource)
        assertEquals(listOf("ads start"), send(AdPlayEvent("pre.mp4"), AdImpressionEvent("Pre-roll")))
        assertEquals("pre.mp4", ads.resource)
        assertEquals("Pre-roll", ads.title)
        assertEquals(listOf("ads join"), send(AdTimeEvent(1.004)))
        assertEquals(1.0, ads.playhead)
        assertEquals(listOf("ads pause", "ads resume", "ads click"), send(AdPauseEvent(), AdPlayEvent("pre.mp4"), AdClickEvent("c.url")))
        assertEquals(mapOf("url" to "c.url"), params.last())
        assertEquals(20.0, ads.duration)
        assertEquals("JWPlayer", ads.playerName)
        assertEquals("JWPlayer-4.19.0", ads.playerVersion)
        assertEquals("7.3.8", ads.adapterVersion)
        assertEquals(listOf("ads stop", "ads adBreakStop"), send(AdCompleteEvent(), AdBreakEndEvent()))
        // A new impression after the break end starts another ad, and a skip is reported as a stop
        // marked skipped.
        assertEquals(listOf("ads start", "ads stop"), send(AdImpressionEvent("Mid-roll"), AdSkippedEvent()))
        assertEquals(mapOf("skipped" to "true"), params.last())
    }

    @Test
    fun `an ad request maps each position, none to unknown`() {
        for ((requested, expected) in listOf(AdPosition.MID to AdAdapter.AdPosition.MID,
            AdPosition.POST to AdAdapter.AdPosition.POST, null to AdAdapter.AdPosition.UNKNOWN)) {
            send(AdRequestEvent(requested, "tag"))
            assertEquals(expected, ads.position)
        }
    }

    @Test
    fun `quartiles fire one an update, and complete clears them, the title and the position`() {
        send(AdRequestEvent(AdPosition.PRE, "pre.xml"), AdImpressionEvent("A"), AdTimeEvent(1.0))
        // Every update here is at or past 16.0, yet each gives at most one quartile, in the order
        // 1, 2, 3, and the fourth gives none.
        val quartiles = listOf(16.0, 16.5, 17.0, 17.5).map { send(AdTimeEvent(it)); params.map { p -> p["quartile"] } }
        assertEquals(listOf(listOf("1"), listOf("2"), listOf("3"), listOf()), quartiles)
        // Complete resets the quartiles, so 6.0 reports one again for the next ad. With no new
        // request the position stays UNKNOWN, and the empty title leaves title null.
        send(AdCompleteEvent(), AdImpressionEvent(""), AdTimeEvent(1.0), AdTimeEvent(6.0))
        assertEquals(listOf("ads stop", "ads start", "ads join", "ads quartile"), reports)
        assertNull(ads.title)
        assertEquals(AdAdapter.AdPosition.UNKNOWN, ads.position)
    }

    @Test
    fun `an ad error is reported with its metadata`() {
        assertEquals(listOf("ads error"), send(AdErrorEvent("Timeout", "tag.xml", 301, 20301)))
        assertEquals("301", params[0]["code"])
        assertEquals("Timeout", params[0]["message"])
        val metadata = JSONObject(params[0]["metadata"])
        assertEquals("Timeout", metadata["adError.message"])
        assertEquals("tag.xml", metadata["adError.tag"])
        assertEquals("301", metadata["adError.code"])
        // adErrorCode stays a number, while code is stored as the string 301, the same value as
        // the report's code.
        assertEquals(20301, metadata["adError.adErrorCode"])
    }

    @Test
    fun `detached adapters report nothing and keep their values`() {
        send(PlayEvent(), SeekEvent(), AdImpressionEvent("A"))
        content.unregisterListeners()
        ads.unregisterListeners()
        // Covers every event type except SEEK, which was sent before the detach.
        val after = send(
            SeekedEvent(), BufferEvent(), PauseEvent(), FirstFrameEvent(), PlayEvent(), IdleEvent(), TimeEvent(1.0),
            MetaEvent(Metadata(mVideoBitrate = 1)), PlaylistItemEvent(1, PlaylistItem("b", "B")), ErrorEvent("e", 1, null),
            SetupErrorEvent("s"), CompleteEvent(), AdRequestEvent(AdPosition.MID, "r"), AdPlayEvent("p"), AdTimeEvent(9.0),
            AdPauseEvent(), AdClickEvent("c"), AdErrorEvent("e", "t", 1, 1), AdSkippedEvent(), AdCompleteEvent(),
            AdImpressionEvent("B"), AdBreakEndEvent(),
        )
        assertEquals(listOf<String>(), after)
        assertEquals(listOf(null, null, null), listOf(content.getPlayhead(), content.getBitrate(), content.getResource()))
        // Values set before the detach remain: no request came then, so position and resource keep
        // their defaults, and the title is still A.
        assertEquals(listOf(AdAdapter.AdPosition.UNKNOWN, null, "A"), listOf(ads.position, ads.resource, ads.title))
    }

    @Test
    fun `BuildConfig names the library`() {
        assertEquals("com.npaw.jwplayer", BuildConfig.LIBRARY_PACKAGE_NAME)
        assertEquals("release", BuildConfig.BUILD_TYPE)
        assertEquals("7.2.44", BuildConfig.VERSION_NAME)
    }
}
