/*
 * Helpers for ad setup. One maps a tracking ad unit format to the instantiation service's format
 * enum. The other builds an InstantiationServiceClient from its parts.
 */
package com.unity3d.mediation.ad

import com.unity3d.mediation.HostUrlManager
import com.unity3d.mediation.deviceinfo.DeviceInfoService
import com.unity3d.mediation.instantiationservice.InstantiationServiceClient
import com.unity3d.mediation.instantiationservice.SessionManager
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingTransport
import com.unity3d.mediation.tracking.v2.proto.TrackingAdUnitFormat
import com.unity3d.mediation.utilities.AdvertisingIdProvider

object AdUtils {
    /**
     * Only the rewarded format maps across. Every other tracking format, including any value not
     * listed, becomes AD_UNIT_FORMAT_UNSPECIFIED. For example, AD_UNIT_FORMAT_REWARDED yields the
     * rewarded constant, and anything else yields unspecified.
     */
    fun getInstantiationAdUnitFormat(trackingAdUnitFormat: TrackingAdUnitFormat): Enums.AdUnitFormat =
        when (trackingAdUnitFormat) {
            TrackingAdUnitFormat.AD_UNIT_FORMAT_REWARDED -> Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED
            else -> Enums.AdUnitFormat.AD_UNIT_FORMAT_UNSPECIFIED
        }

    /**
     * Passes each argument to the client constructor in the same order, with scrubPii forwarded
     * unchanged.
     */
    fun createInstantiationServiceClient(
        hostUrlManager: HostUrlManager,
        transport: TrackingTransport,
        sessionManager: SessionManager,
        trackingClient: TrackingClient,
        scrubPii: Boolean,
        advertisingIdProvider: AdvertisingIdProvider,
        deviceInfoService: DeviceInfoService
    ) = InstantiationServiceClient(
        hostUrlManager, transport, sessionManager, trackingClient, scrubPii, advertisingIdProvider, deviceInfoService
    )
}
