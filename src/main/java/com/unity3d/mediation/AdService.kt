/*
 * Declares the ad service type and a default implementation that stores its collaborators and adds
 * no behavior of its own.
 */
package com.unity3d.mediation

import android.content.Context
import com.unity3d.mediation.instantiationservice.InstantiationServiceClient
import com.unity3d.mediation.reporting.ThrowableReporter
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingEventsService
import java.util.concurrent.ExecutorService

interface AdService

/**
 * Every dependency arrives through the constructor and stays a public read-only property; the
 * class creates none of them itself.
 */
class DefaultAdService(
    val serviceProvider: ServiceProvider,
    val instantiationServiceClient: InstantiationServiceClient,
    val consentService: ConsentService,
    val trackingEventsService: TrackingEventsService,
    val trackingClient: TrackingClient,
    val networkMonitor: NetworkMonitor,
    val adNetworkService: AdNetworkService,
    val executorService: ExecutorService,
    val throwableReporter: ThrowableReporter,
    val context: Context
) : AdService
