/*
 * Retries an action by wrapping the caller's callback. Each attempt's result goes to the caller
 * first. A failure or an unsuccessful response then starts another attempt while retries remain.
 * Attempts chain through the callback, so each retry runs on whatever thread delivered the
 * previous result.
 */
package com.unity3d.mediation.retrymanager

import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.tracking.TrackingTransport
import okhttp3.Response

class DefaultRetryManager : RetryManager {
    @Volatile
    var numberOfRetries = 0

    // Runs the attempt, and again after a failure or an unsuccessful response, up to numberOfRetries more times
    override fun execute(
        action: (TrackingTransport.SendCallback) -> Unit,
        name: String,
        callback: TrackingTransport.SendCallback,
        mode: RetryManager.CallbackMode
    ) = attempt(action, name, callback, 0)

    private fun attempt(action: (TrackingTransport.SendCallback) -> Unit, name: String, callback: TrackingTransport.SendCallback, retry: Int) {
        action(object : TrackingTransport.SendCallback {
            override fun onFailure(e: Exception) {
                callback.onFailure(e)
                retryIfAllowed()
            }

            override fun onResponse(response: Response) {
                val successful = response.isSuccessful
                callback.onResponse(response)
                if (!successful) {
                    retryIfAllowed()
                }
            }

            private fun retryIfAllowed() {
                // The retry count starts at 0, so numberOfRetries 1 allows attempts 0 and 1; after
                // attempt 1 fails, 1 < 1 is false and sending stops after two tries.
                if (retry < numberOfRetries) {
                    Logger.debug("Retrying $name (retry ${retry + 1} of $numberOfRetries)")
                    attempt(action, name, callback, retry + 1)
                }
            }
        })
    }
}
