/*
 * Receives an event type with optional string data.
 */
package com.unity3d.mediation.reporting

import com.unity3d.mediation.tracking.v2.proto.EventType

interface EventReporter {
    fun onEvent(eventType: EventType, data: Map<String, String>?)
}
