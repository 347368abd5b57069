package com.unity3d.mediation

import java.util.concurrent.CopyOnWriteArrayList

// Hands each impression of an ad unit to the publisher's subscribers
object ImpressionEventPublisher {
    private val listeners = CopyOnWriteArrayList<(String, ImpressionData?) -> Unit>()

    fun subscribe(listener: (adUnitId: String, impressionData: ImpressionData?) -> Unit) {
        listeners.add(listener)
    }

    fun publish(adUnitId: String, impressionData: ImpressionData?) {
        listeners.forEach { it(adUnitId, impressionData) }
    }
}
