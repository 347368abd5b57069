/*
 * Declares the waterfall service and a default that stores its tracking clients, a waterfall
 * loader and the ad service.
 */
package com.unity3d.mediation

import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingEventsService
import com.unity3d.mediation.waterfallservice.WaterfallLoader

interface WaterfallService

class DefaultWaterfallService(
    val trackingClient: TrackingClient,
    val trackingEventsService: TrackingEventsService,
    val waterfallLoader: WaterfallLoader,
    val adService: AdService
) : WaterfallService
