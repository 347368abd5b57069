/*
 * Loads the line items of one waterfall group in list order on the supplied executor, stopping at
 * the first that fills. For each item, loadLineItems skips negative timeouts, gets an adapter from
 * the factory, starts its load with a LineItemLoadCallback and waits on the callback's latch for
 * at most the item's timeout. Outcomes go to the result sink, which must be a
 * WaterfallResultListener, and to the trackers; if no item fills, a no-fill is tracked and
 * reported to the listener's loadListener.
 */
package com.unity3d.mediation.waterfallservice;

import android.os.SystemClock;

import com.unity3d.mediation.WaterfallLoadContext.WaterfallResultListener;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.tracking.WaterfallTracker;
import com.unity3d.mediation.tracking.WaterfallTracker.TrackingContext;
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The WaterfallLoader handles attempting to load a line item and capturing the result.
 */
public class WaterfallLoaderImpl implements WaterfallLoader {

    public final ExecutorService executor;
    public final WaterfallTracker tracker;

    public WaterfallLoaderImpl(ExecutorService executor, WaterfallTracker tracker) {
        this.executor = executor;
        this.tracker = tracker;
    }

    // Returns null when the factory cannot provide an adapter for the line item's network
    public WaterfallAdapter createAdapter(String auctionId, String adUnitId, String waterfallId, LineItemConfig lineItem, AdapterFactory adapterFactory) {
        try{
            return adapterFactory.getAdapter(lineItem.adNetwork);
        }catch (IllegalArgumentException e){
            // Only IllegalArgumentException from the factory becomes a null result with an error
            // log and a creation-failure event; other exceptions reach the caller.
            Logger.error("IWaterfallAdapterFactory.getAdapter(" + lineItem.adNetwork.name() + ") failed with exception "+ e.getMessage());
            tracker.trackAdapterCreationFailed(auctionId, adapterFactory.getFactoryName(), adUnitId, waterfallId, lineItem.adNetwork);
            return null;
        }
    }

    /**
     * Blocks its executor thread for up to each item's timeout in turn; with timeouts of 3000 and
     * 5000 ms and neither item answering, NO_FILL is reported after about 8 seconds.
     */
    private void loadLineItems(LoadResultSink resultSink, AdapterFactory adapterFactory, WaterfallGroup group,
                               String waterfallId, String auctionId, String adUnitId, WaterfallEvent trackingEvent,
                               TrackingContext trackingContext) {

        // An empty group skips the loop and goes straight to the no-fill reporting below.
        int lineItemCount = group.lineItems.size();
        tracker.trackGroupLoadStarted(auctionId, adUnitId, waterfallId, group.groupId, lineItemCount);

        for (int i = 0; i < lineItemCount; ++i) {
            // Turns true only when the callback reports a loaded ad, and decides whether the group
            // stops early.
            boolean result = false;
            long startTimeMillis = 0;
            LineItemConfig lineItem = group.lineItems.get(i);

            try {
                startTimeMillis = SystemClock.elapsedRealtime();
                // The sink is used as a WaterfallResultListener throughout, so callers must pass
                // that type.
                WaterfallResultListener resultListener = (WaterfallResultListener) resultSink;

                resultListener.loadContext.lineItemTracker.trackLineItemLoadStarted(lineItem.lineItemId, lineItem.adNetwork,
                        resultListener.request, resultListener.adObjectData.gameId,
                        resultListener.adObjectData.adUnitId, resultListener.placementId,
                        lineItem.usageType, resultListener.loadContext.timerProvider.getTime(),
                        resultListener.startTimeMillis);

                // A negative timeout means no adapter is created: the item is tracked as a timeout
                // failure and reported failed.
                if (lineItem.timeoutMillis < 0) {
                    String errorMessage = "Line item: " + lineItem.lineItemId + " " + lineItem.adNetwork.name() +
                            " has been skipped because " + lineItem.timeoutMillis + " is less than 0!";
                    tracker.trackLineItemLoadFailed(auctionId, adUnitId, trackingEvent, lineItem.lineItemId,
                            waterfallId, lineItem.adNetwork, AdapterLoadError.WATERFALL_LOAD_TIMEOUT, errorMessage, startTimeMillis, trackingContext);
                    // The timeout for this line item is negative, so we will skip it
                    Logger.debug(errorMessage);
                    resultListener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
                    continue;
                }

                WaterfallAdapter waterfallAdapter = createAdapter(auctionId, adUnitId, waterfallId, lineItem, adapterFactory);
                // A null adapter means the factory rejected the network; the item is recorded as
                // ADAPTER_NOT_FOUND and the loop moves on.
                if (waterfallAdapter == null) {
                    tracker.trackLineItemLoadFailed(auctionId, adUnitId, trackingEvent, lineItem.lineItemId,
                            waterfallId, lineItem.adNetwork, AdapterLoadError.ADAPTER_NOT_FOUND, "No valid adapter for " + lineItem.adNetwork.name() + " was found!", startTimeMillis, trackingContext);
                    Logger.debug("No valid adapter for " + lineItem.adNetwork.name() + " was found!");
                    tracker.trackAdapterCreationFailed(auctionId, adapterFactory.getFactoryName(), adUnitId, waterfallId, lineItem.adNetwork);
                    resultListener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
                    continue;
                }

                LineItemLoadCallback loadCallback = new LineItemLoadCallback(this, lineItem.timeoutMillis, auctionId, adUnitId, trackingEvent, lineItem, waterfallId, startTimeMillis, trackingContext);

                // The outcome comes back through loadCallback; the code below reads its latch,
                // loaded flag and result.
                waterfallAdapter.loadAd(loadCallback, lineItem.values);

                // Wait for result, which may be a failure due to timeout
                boolean wasLoaded;
                try {
                    // await returns false when the timeout elapses before the latch opens; an
                    // interruption is handled the same way, with the flag restored.
                    wasLoaded = loadCallback.latch.await(loadCallback.timeoutMillis, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    wasLoaded = false;
                    Logger.error("Waterfall service thread was interrupted: ", e);
                    Thread.currentThread().interrupt();
                }

                if(!wasLoaded){
                    resultListener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
                    // After the listener hears of the failure, the callback itself is failed with
                    // WATERFALL_LOAD_TIMEOUT, e.g. about 3 s after loadAd for a 3000 ms timeout.
                    loadCallback.onLoadFailed(AdapterLoadError.WATERFALL_LOAD_TIMEOUT, "Line item: " + lineItem.adNetwork.name()
                            + " with values " + lineItem.values.toString()
                            + " failed to load because of timeout."
                    );
                    continue;
                }

                // Inspect the loadCallback to see the result
                if (loadCallback.loaded) {
                    resultListener.onLineItemLoaded(loadCallback.result, lineItem.lineItemId, lineItem.adNetwork, lineItem, lineItem.usageType);
                    result = true;
                } else {
                    Logger.info("Line item: " + lineItem.adNetwork.name() + " with values " + lineItem.values.toString() + " failed to load.");
                    resultListener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
                }
            } catch(Exception e) {
                // Any failure counts as a failed line item and is logged.
                WaterfallResultListener resultListener = (WaterfallResultListener) resultSink;
                // Any exception in the steps above still reports this item failed, so the loop
                // continues with the next item.
                resultListener.onLineItemFailed(lineItem.lineItemId, lineItem.adNetwork, lineItem.usageType);
                Logger.error(e);
            }

            if (result) {
                // i + 1 counts the items tried including the one that filled, e.g. 2 when the
                // second item fills; the return skips the no-fill reporting.
                tracker.trackGroupLoadFilled(auctionId, adUnitId, waterfallId, group.groupId, lineItemCount, i + 1);
                return;
            }
        }
        WaterfallResultListener listener = (WaterfallResultListener) resultSink;
        LoadError error = LoadError.NO_FILL;
        listener.loadContext.lineItemTracker.trackWaterfallNoFill(listener.request, listener.adObjectData.gameId,
                listener.adObjectData.adUnitId, listener.placementId, listener.loadContext.timerProvider.getTime(),
                listener.startTimeMillis);
        listener.loadContext.waterfallTracker.trackWaterfallLoadFailed(listener.adObjectData.gameId,
                listener.adObjectData.instanceId, listener.adObjectData.adUnitId, listener.request.getRequestId(), error,
                listener.loadMetadata, listener.adObjectData.adUnitFormat);
        // Reached only when every item failed or was skipped; the failure goes to the listener's
        // loadListener rather than through onLineItemFailed.
        listener.loadListener.onLoadFailed(error, "No line item filled!");
    }

    @Override
    public void loadAsync(LoadResultSink resultSink, AdapterFactory adapterFactory, WaterfallGroup group, String waterfallId, String auctionId, String adUnitId, WaterfallEvent trackingEvent, TrackingContext trackingContext) {
        // Returns at once; the group load runs on the executor, and the Future from submit is not
        // kept.
        this.executor.submit(() -> this.loadLineItems(resultSink, adapterFactory, group, waterfallId, auctionId, adUnitId, trackingEvent, trackingContext));
    }
}
