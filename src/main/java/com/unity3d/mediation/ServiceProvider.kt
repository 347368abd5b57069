/*
 * Declares the registry from which the SDK's services are obtained: storage, device info,
 * reporting, the executor, tracking, the S2S service, the advertising id, consent, ad, show and
 * waterfall services, and the load limiter. Two setters feed it configuration: the publisher's
 * initialization settings, and the host names plus the SDK configuration from the initialization
 * response.
 */
package com.unity3d.mediation

import com.unity3d.mediation.deviceinfo.DeviceInfoService
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.reporting.CrashReporter
import com.unity3d.mediation.s2s.S2SService
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingEventsService
import com.unity3d.mediation.utilities.AdvertisingIdProvider
import java.util.concurrent.ExecutorService

interface ServiceProvider {
    val deviceStorage: DeviceStorage
    val deviceInfo: DeviceInfoService
    val reportingService: CrashReporter
    val executorService: ExecutorService
    val trackingClient: TrackingClient
    val trackingEventsService: TrackingEventsService
    val s2sService: S2SService
    val advertisingIdProvider: AdvertisingIdProvider
    val consentService: ConsentService
    val adNetworkService: AdNetworkService
    val adService: AdService
    val showService: ShowService
    val waterfallService: WaterfallService
    /**
     * Typed as the concrete DefaultLoadLimiter rather than an interface, so callers reach its
     * atomic attempt and timeframe fields directly.
     */
    val loadLimiter: DefaultLoadLimiter

    fun setInitializationConfiguration(configuration: InitializationConfiguration)

    /**
     * hostNames must be non-null, but sdkConfiguration may be null.
     */
    fun setSdkConfiguration(hostNames: Sdk.HostNames, sdkConfiguration: Sdk.InitializationResponse.SdkConfiguration?)
}
