// Small working replacement for the analytics SDK's log (see stubs/com/npaw/analytics/video/BaseAdapter.kt):
// debug lines go to java.util.logging at level FINE, hidden unless that logger's level lets them through.
package com.npaw.analytics.utils

object Log {
    val analytics = Logger("com.npaw.analytics")

    class Logger(name: String) {
        private val logger = java.util.logging.Logger.getLogger(name)

        fun debug(message: String) = logger.fine(message)
    }
}
