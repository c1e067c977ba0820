// Small working replacement for the analytics SDK's string helper (see stubs/com/npaw/analytics/video/BaseAdapter.kt).
package com.npaw.core.util

import java.util.Locale

object StringUtil {
    /** WIDTHxHEIGHT@BITRATE, the bitrate in bps, Kbps or Mbps. */
    fun rendition(height: Int, width: Int, bitrate: Long): String {
        val rate = when {
            bitrate < 1_000 -> "${bitrate}bps"
            bitrate < 1_000_000 -> String.format(Locale.US, "%.0fKbps", bitrate / 1e3)
            else -> String.format(Locale.US, "%.2fMbps", bitrate / 1e6)
        }
        return "${width}x$height@$rate"
    }
}
