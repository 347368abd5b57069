/*
 * Builds an S2S redeem event from the show's identifiers, the current session and the publisher's
 * redeem data. It serializes the event to protobuf bytes and sends them through the transport to
 * the S2S host's redeem path. Sending goes through the retry manager with per-attempt callbacks.
 * The callback only logs each attempt's outcome and closes each response.
 */
package com.unity3d.mediation.s2s

import com.unity3d.mediation.HostUrlManager
import com.unity3d.mediation.ad.EventMetadata
import com.unity3d.mediation.instantiationservice.SessionManager
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.retrymanager.RetryManager
import com.unity3d.mediation.tracking.TrackingTransport
import com.unity3d.mediation.tracking.v2.proto.Platform
import com.unity3d.mediation.tracking.v2.proto.S2SRedeemEvent
import okhttp3.Response
import java.util.UUID

class DefaultS2SService(
    val hostUrlManager: HostUrlManager,
    val sessionManager: SessionManager,
    val transport: TrackingTransport,
    val retryManager: RetryManager
) : S2SService {

    override fun sendRedeemCallbacks(
        s2sRedeemData: S2SRedeemData,
        appId: String,
        adUnitId: String,
        auctionId: String,
        waterfallId: String,
        adNetwork: AdNetwork,
        instanceId: String
    ) {
        // The path is appended directly, so the stored host must lack a trailing slash; the tests
        // strip theirs before configuring it.
        val url = (hostUrlManager.urls[HostUrlManager.UrlType.S2S] ?: "") + "/api/v1/redeem"
        val event = S2SRedeemEvent.newBuilder()
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setMetadata(EventMetadata.create())
            .setEventId(UUID.randomUUID().toString())
            .setAppId(appId)
            .setAdUnitId(adUnitId)
            .setAuctionId(auctionId)
            .setWaterfallId(waterfallId)
            .setAdNetworkId(adNetwork.name)
            .setInstanceId(instanceId)
            .setSessionId(sessionManager.adsSdkSessionUUID)
            .setUserId(s2sRedeemData.userId)
        // Protobuf string setters reject null, so custom data is set only when present; otherwise
        // the field stays unset.
        s2sRedeemData.customData?.let { event.setCustomData(it) }
        // The body is built once and reused by every retry, so each attempt sends identical bytes,
        // including the same random event id.
        val body = event.build().toByteArray()

        retryManager.execute({ callback ->
            transport.send(body, url, callback)
        }, "S2S redeem - $url", object : TrackingTransport.SendCallback {
            override fun onFailure(e: Exception) {
                Logger.debug("Failed to send S2S redeem callback: $e")
            }

            override fun onResponse(response: Response) {
                Logger.debug("S2S redeem callback answered ${response.code}")
                // Closing releases the response; the retry manager has already read its success
                // flag before calling this.
                response.close()
            }
        }, RetryManager.CallbackMode.PER_ATTEMPT)
    }
}
