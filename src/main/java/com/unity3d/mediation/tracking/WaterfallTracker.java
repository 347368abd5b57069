/*
 * Declares tracking for the steps of a waterfall load: adapter creation failure, group start and
 * fill, line item load failure, and overall waterfall failure. DefaultTrackingClient implements it
 * by sending each step as a diagnostics event.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent;

public interface WaterfallTracker {
  void trackAdapterCreationFailed(String auctionId, String factoryName, String adUnitId, String waterfallId, AdNetwork adNetwork);

  void trackGroupLoadStarted(String auctionId, String adUnitId, String waterfallId, String groupId, int lineItemCount);

  void trackGroupLoadFilled(String auctionId, String adUnitId, String waterfallId, String groupId, int lineItemCount, int lineItemsTried);

  /**
   * Besides the ids and error details, this takes a WaterfallEvent and a TrackingContext.
   */
  void trackLineItemLoadFailed(String auctionId, String adUnitId, WaterfallEvent trackingEvent, String lineItemId, String waterfallId, AdNetwork adNetwork, AdapterLoadError errorType, String errorMessage, long startTimeMillis, TrackingContext trackingContext);

  /**
   * loadMetadata may be null, and in that case DefaultTrackingClient sends only its own tags.
   */
  void trackWaterfallLoadFailed(String gameId, String instanceId, String adUnitId, String requestId, LoadError error, TrackingClient.EventExtras loadMetadata, Enums.AdUnitFormat adUnitFormat);

  /** What a waterfall load carries through its tracking calls. */
  class TrackingContext {
  }
}
