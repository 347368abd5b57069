package com.unity3d.mediation.retrymanager

interface RetryManager {
    enum class CallbackMode {
        // The callback hears the result of every attempt
        PER_ATTEMPT
    }
}
