/*
 * Holds an impression's id and timestamp, both nullable, with a mutable builder whose fields start
 * as null.
 */
package com.unity3d.mediation

class ImpressionData(val impressionId: String?, val timestamp: String?) {
    class Builder {
        var impressionId: String? = null
        var timestamp: String? = null

        fun build() = ImpressionData(impressionId, timestamp)
    }
}
