package com.unity3d.mediation

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

// Load attempts allowed per ad unit within the timeframe, as the SDK configuration sets them
class DefaultLoadLimiter {
    val maxAttempts = AtomicInteger()
    val timeframeMillis = AtomicLong()
}
