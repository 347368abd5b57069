package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.tracking.WaterfallTracker.TrackingContext;
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent;

/**
 * The callback that will parse the result of a load for a line item into an object that the waterfall
 * loader can process.
 */
public class LineItemLoadCallback extends LoadCallback {

    public final WaterfallLoaderImpl waterfallLoader;
    public final String auctionId;
    public final String adUnitId;
    public final WaterfallEvent trackingEvent;
    public final LineItemConfig lineItem;
    public final String waterfallId;
    public final long startTimeMillis;
    public final TrackingContext trackingContext;

    /**
     * Creates a callback object to process the result of loading a line item.
     *
     */
    public LineItemLoadCallback(WaterfallLoaderImpl waterfallLoader, long timeoutMillis, String auctionId, String adUnitId, WaterfallEvent trackingEvent, LineItemConfig lineItem, String waterfallId, long startTimeMillis, TrackingContext trackingContext) {
        super(timeoutMillis);
        this.waterfallLoader = waterfallLoader;
        this.auctionId = auctionId;
        this.adUnitId = adUnitId;
        this.trackingEvent = trackingEvent;
        this.lineItem = lineItem;
        this.waterfallId = waterfallId;
        this.startTimeMillis = startTimeMillis;
        this.trackingContext = trackingContext;
    }

    @Override
    public void onLoadFailed(AdapterLoadError errorType, String errorMessage) {
        Logger.info(errorType + ": " + errorMessage);
        this.latch.countDown();

        waterfallLoader.tracker.trackLineItemLoadFailed(auctionId, adUnitId, trackingEvent, lineItem.lineItemId,
                waterfallId, lineItem.adNetwork, errorType, errorMessage, startTimeMillis, trackingContext);
    }
}
