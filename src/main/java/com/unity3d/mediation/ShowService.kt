/*
 * Declares the show service and a default that holds an instantiation client and a tracking events
 * service.
 */
package com.unity3d.mediation

import com.unity3d.mediation.instantiationservice.InstantiationServiceClient
import com.unity3d.mediation.tracking.TrackingEventsService

interface ShowService

class DefaultShowService(
    val instantiationServiceClient: InstantiationServiceClient,
    val trackingEventsService: TrackingEventsService
) : ShowService
