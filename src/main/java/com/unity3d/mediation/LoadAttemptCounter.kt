/*
 * Counts load attempts for each string key and keeps the time of the latest one, until the key is
 * cleared.
 */
package com.unity3d.mediation

import java.util.concurrent.ConcurrentHashMap

internal class LoadAttemptCounter {
    // Attempt count and time of the latest attempt in milliseconds, per key
    val attemptsByKey: ConcurrentHashMap<String, Pair<Int, Long>> =
        ConcurrentHashMap<String, Pair<Int, Long>>()

    /**
     * The lock makes this read-then-write atomic against clearAttempts, so the first call stores
     * (1, now) and a second stores (2, now).
     */
    @Synchronized
    fun recordAttempt(key: String) {
        attemptsByKey[key]?.let {
            attemptsByKey[key] = Pair(it.first + 1, System.currentTimeMillis())
        } ?: run {
            attemptsByKey[key] = Pair(1, System.currentTimeMillis())
        }
    }

    @Synchronized
    fun clearAttempts(key: String) {
        attemptsByKey.remove(key)
    }
}
