/*
 * Supplies the current time as a string for events and trackers.
 */
package com.unity3d.mediation.ad

import java.time.Instant

object TimeUtils {
    // ISO-8601, UTC
    fun getCurrentTime(): String = Instant.now().toString()
}
