// Stand-in for the JW Player SDK's ad position (see stubs/com/jwplayer/pub/api/JWPlayer.kt).
package com.jwplayer.pub.api.media.ads

enum class AdPosition { PRE, MID, POST }
