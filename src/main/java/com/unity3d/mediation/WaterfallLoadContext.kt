/*
 * Reports the outcome of each line item in a waterfall load and passes a loaded ad on to the
 * caller. WaterfallLoadContext bundles the line-item tracker, the waterfall tracker and a clock.
 * Each WaterfallResultListener carries one load's request, ids, metadata and listener, and reaches
 * the trackers through its loadContext. A loaded line item is first reported as received and then
 * handed to LoadListener.onLoaded. A failed line item is only reported as a failed request.
 */
package com.unity3d.mediation

import com.unity3d.mediation.ad.TimeUtils
import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingEventsService
import com.unity3d.mediation.tracking.TrackingRequest
import com.unity3d.mediation.tracking.WaterfallData
import com.unity3d.mediation.tracking.WaterfallTracker
import com.unity3d.mediation.waterfallservice.LineItemConfig
import com.unity3d.mediation.waterfallservice.LoadResultSink

class WaterfallLoadContext(
    @JvmField val lineItemTracker: TrackingEventsService,
    @JvmField val waterfallTracker: WaterfallTracker
) {
    /**
     * There is one clock per context, and every listener built on that context reads it through
     * loadContext.
     */
    @JvmField
    val timerProvider = TimerProvider()

    class TimerProvider {
        fun getTime(): String = TimeUtils.getCurrentTime()
    }

    interface LoadListener {
        fun onLoaded(ad: Any?, lineItem: LineItemConfig)

        fun onLoadFailed(error: LoadError, message: String)
    }

    // Receives the outcome of each line item of a waterfall load and hands the loaded ad on
    class WaterfallResultListener(
        @JvmField val loadContext: WaterfallLoadContext,
        @JvmField val request: TrackingRequest,
        @JvmField val adObjectData: WaterfallData,
        @JvmField val placementId: String,
        @JvmField val startTimeMillis: Long,
        @JvmField val loadMetadata: TrackingClient.EventExtras?,
        @JvmField val loadListener: LoadListener
    ) : LoadResultSink {

        fun onLineItemLoaded(result: Any?, lineItemId: String, adNetwork: AdNetwork, lineItem: LineItemConfig, usageType: Enums.UsageType) {
            // The received event is reported before onLoaded runs. The call uses the request's
            // waterfall id as the auction id, the time the result arrives, and an ad capacity of
            // 1.
            loadContext.lineItemTracker.reportLineItemReceived(adObjectData.gameId, adNetwork, request, request.waterfallId,
                adObjectData.adUnitId, placementId, usageType, loadContext.timerProvider.getTime(), 1)
            loadListener.onLoaded(result, lineItem)
        }

        fun onLineItemFailed(lineItemId: String, adNetwork: AdNetwork, usageType: Enums.UsageType) {
            // Only the failure is tracked; loadListener is not called here.
            loadContext.lineItemTracker.reportLineItemRequestFailed(adObjectData.gameId, adNetwork, request, request.waterfallId,
                adObjectData.adUnitId, placementId, usageType, loadContext.timerProvider.getTime(), 1)
        }
    }
}
