/*
 * Holds what the instantiation service client needs: host URLs, transport, session, tracking
 * client, a PII-scrub flag, advertising id provider and device info.
 * AdUtils.createInstantiationServiceClient builds it with its arguments in this same order.
 */
package com.unity3d.mediation.instantiationservice

import com.unity3d.mediation.HostUrlManager
import com.unity3d.mediation.deviceinfo.DeviceInfoService
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingTransport
import com.unity3d.mediation.utilities.AdvertisingIdProvider

class InstantiationServiceClient(
    val hostUrlManager: HostUrlManager,
    val transport: TrackingTransport,
    val sessionManager: SessionManager,
    val trackingClient: TrackingClient,
    val scrubPii: Boolean,
    val advertisingIdProvider: AdvertisingIdProvider,
    val deviceInfoService: DeviceInfoService
)
