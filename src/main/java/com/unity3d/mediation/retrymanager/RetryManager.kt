package com.unity3d.mediation.retrymanager

import com.unity3d.mediation.tracking.TrackingTransport

/**
 * Runs an action that reports through a callback, repeating it as the retry policy allows.
 */
interface RetryManager {
    fun execute(
        action: (TrackingTransport.SendCallback) -> Unit,
        name: String,
        callback: TrackingTransport.SendCallback,
        mode: CallbackMode
    )

    enum class CallbackMode {
        // The callback hears the result of every attempt
        PER_ATTEMPT
    }
}
