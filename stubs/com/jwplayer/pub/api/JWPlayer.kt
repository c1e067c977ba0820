// Stand-in for the JW Player SDK's player (a video player, not rebuilt here): it keeps its listeners
// per event type and hands each event it is given to every listener registered for that event's type.
package com.jwplayer.pub.api

import com.jwplayer.pub.api.events.Event
import com.jwplayer.pub.api.events.EventType
import com.jwplayer.pub.api.events.PlaylistItemEvent
import com.jwplayer.pub.api.events.listeners.EventListener

class JWPlayer(var duration: Double = 0.0, var versionCode: String? = null) {
    var playlistIndex = 0
    private val listeners = mutableMapOf<EventType, MutableList<EventListener>>()

    fun addListeners(listener: EventListener, vararg types: EventType) {
        types.forEach { listeners.getOrPut(it) { mutableListOf() } += listener }
    }

    fun removeListeners(listener: EventListener, vararg types: EventType) {
        types.forEach { listeners[it]?.remove(listener) }
    }

    /** Sends [event] as the playing player would: a playlist item also moves the player to its index. */
    fun deliver(event: Event) {
        if (event is PlaylistItemEvent) playlistIndex = event.index
        listeners[event.type]?.toList()?.forEach { event.sendTo(it) }
    }
}
