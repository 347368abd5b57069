/*
 * Declares an asynchronous load of one waterfall group, given an adapter factory for its networks,
 * a sink for results, identifiers and tracking data.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.tracking.WaterfallTracker.TrackingContext;
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent;

public interface WaterfallLoader {
    void loadAsync(LoadResultSink resultSink, AdapterFactory adapterFactory, WaterfallGroup group, String waterfallId, String auctionId, String adUnitId, WaterfallEvent trackingEvent, TrackingContext trackingContext);
}
