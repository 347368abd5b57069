/*
 * Declares the tracking calls across a load's life: line-item requests and their outcomes, shows,
 * impressions, clicks, completions and reward callbacks; waterfall requests; SDK initialization;
 * ad unit load, show and configuration calls; and ad display events. Times arrive as strings, and
 * two methods also take a start time in milliseconds. WaterfallResultListener is one caller, and
 * it reports received and failed line items.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

public interface TrackingEventsService {
  /**
   * The eight reportLineItem methods share one parameter list: app, network, request, auction and
   * ad unit ids, placement, usage type, a time string and an ad capacity.
   */
  void reportLineItemRequested(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  /**
   * WaterfallResultListener calls this when a line item loads. It passes the request's waterfall
   * id as auctionId, the current time, and a capacity of 1.
   */
  void reportLineItemReceived(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  /**
   * WaterfallResultListener calls this for a failed line item, with the same values it passes for
   * a received one.
   */
  void reportLineItemRequestFailed(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  void reportLineItemShown(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  void reportLineItemImpression(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  void reportLineItemClick(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  void reportLineItemComplete(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  void reportLineItemRewardCallback(String appId, AdNetwork adNetwork, TrackingRequest trackingRequest, String auctionId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, int adCapacity);

  /**
   * The waterfall-level calls take the request first and the app id second, unlike the line-item
   * calls.
   */
  void reportWaterfallRequested(TrackingRequest trackingRequest, String appId, String adUnitId, String auctionId, String requestInitiationTime, int adCapacity);

  void reportWaterfallRequestFailed(TrackingRequest trackingRequest, String appId, String adUnitId, String auctionId, String requestInitiationTime, int adCapacity);

  /**
   * The three initialize calls need only the app id and a time string.
   */
  void reportInitializeCalled(String appId, String requestInitiationTime);

  void reportInitializeSuccess(String appId, String requestInitiationTime);

  void reportInitializeFailed(String appId, String requestInitiationTime);

  /**
   * The ad unit calls identify the unit and the auction but carry no network or request.
   */
  void reportAdUnitLoadCalled(String appId, String adUnitId, String auctionId, String requestInitiationTime);

  void reportAdUnitShowCalled(String appId, String adUnitId, String auctionId, String requestInitiationTime);

  void reportAdUnitConfigurationRequested(String appId, String adUnitId, String auctionId, String requestInitiationTime);

  void reportAdUnitConfigRequestSucceeded(String appId, String adUnitId, String auctionId, String requestInitiationTime);

  void reportAdUnitConfigRequestFailed(String appId, String adUnitId, String auctionId, String requestInitiationTime);

  /**
   * Besides the time string, this takes startTimeMillis as a numeric start time, and it takes the
   * line item id first.
   */
  void trackLineItemLoadStarted(String lineItemId, AdNetwork adNetwork, TrackingRequest trackingRequest, String appId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, long startTimeMillis);

  /**
   * Takes no network or line item, only the request, the ids, the placement and both times.
   */
  void trackWaterfallNoFill(TrackingRequest trackingRequest, String appId, String adUnitId, String placementId, String requestInitiationTime, long startTimeMillis);

  /**
   * The five display calls lead with the waterfall id. They carry the WaterfallData, an instance
   * id and a capacity instead of a request and a time.
   */
  void trackShowed(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity);

  void trackClicked(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity);

  void trackImpression(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity);

  void trackClosed(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity);

  void trackRewarded(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity);
}
