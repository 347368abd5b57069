/*
 * Turns ad-mediation lifecycle calls into protobuf tracking events and posts them to the tracking
 * host. The many report and track methods pick an action constant and forward to one of four
 * senders: waterfall, line item, initialization and ad unit. Each sender stamps its event with the
 * Android platform, fresh metadata, a random event id, the session manager's instance id and the
 * device id. It then hands the retry manager a lambda that serializes the event and calls the
 * transport, plus a callback that logs the outcome, passes non-2xx responses and exceptions to the
 * failure reporter, and closes the response. Each endpoint URL is the tracking base URL from the
 * host URL manager plus a fixed path per event kind.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.HostUrlManager;
import com.unity3d.mediation.ad.EventMetadata;
import com.unity3d.mediation.deviceinfo.DeviceInfoService;
import com.unity3d.mediation.instantiationservice.SessionManager;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.logger.Logger;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.retrymanager.RetryManager;
import com.unity3d.mediation.tracking.v2.proto.AdUnitAction;
import com.unity3d.mediation.tracking.v2.proto.InitializationAction;
import com.unity3d.mediation.tracking.v2.proto.LineItemAction;
import com.unity3d.mediation.tracking.v2.proto.Platform;
import com.unity3d.mediation.tracking.v2.proto.AdUnitEvent;
import com.unity3d.mediation.tracking.v2.proto.InitializationEvent;
import com.unity3d.mediation.tracking.v2.proto.LineItemEvent;
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent;
import com.unity3d.mediation.tracking.v2.proto.UsageType;
import com.unity3d.mediation.tracking.v2.proto.WaterfallAction;

import java.util.UUID;

import kotlin.Unit;

import okhttp3.Response;

/**
 * All fields are final and set once in the constructor, and every send builds its own local
 * builder. Nothing here is shared between events except the collaborators themselves.
 */
public class TrackingEventReporter implements TrackingEventsService {

  public final HostUrlManager hostUrlManager;
  public final SessionManager sessionManager;
  public final TrackingTransport transport;
  /**
   * Receives every failure report. Both static helpers at the bottom of the class call its
   * reportFailure with the app, ad unit and request ids, the URL, a message and a status code.
   */
  public final TrackingFailureReporter sender;
  public final DeviceInfoService deviceInfo;
  /**
   * Runs every dispatch. The four send methods hand it their transport call instead of calling the
   * transport directly.
   */
  public final RetryManager retryManager;

  public TrackingEventReporter(
          HostUrlManager hostUrlManager,
          SessionManager sessionManager,
          TrackingTransport transport,
          TrackingFailureReporter sender,
          DeviceInfoService deviceInfo,
          RetryManager retryManager) {
    this.hostUrlManager = hostUrlManager;
    this.sessionManager = sessionManager;
    this.transport = transport;
    this.sender = sender;
    this.deviceInfo = deviceInfo;
    this.retryManager = retryManager;
  }

  /**
   * A null network is reported under the UNKNOWN constant's name, so line-item events always get a
   * network id string. For example, null gives "UNKNOWN", and any other constant gives its own
   * enum name.
   */
  public static String getNetworkName(AdNetwork network) {
    return network == null
            ? AdNetwork.UNKNOWN.name()
            : network.name();
  }

  /**
   * When the host URL manager has no TRACKING entry, this returns an empty string instead of null,
   * so the send methods can still append their path.
   */
  public final String getBaseUrl() {
    String baseUrl = this.hostUrlManager.getUrls().get(HostUrlManager.UrlType.TRACKING);
    // With no entry, the final URL is a bare path such as "/api/v1/waterfallevent". That is not
    // empty, so TrackingHttpClient.send gets past its empty check, but OkHttp's Request.Builder
    // rejects it with IllegalArgumentException, and the event ends in the callback's onFailure.
    return baseUrl == null ? "" : baseUrl;
  }

  /**
   * Builds one waterfall event from the tracking request's session, request, load and waterfall
   * ids plus the caller's app, ad unit and auction ids. The event goes through the retry manager
   * to "/api/v1/waterfallevent".
   */
  public final void sendWaterfallEvent(
          WaterfallAction eventType,
          TrackingRequest trackingRequest,
          String appId,
          String adUnitId,
          String auctionId,
          String requestInitiationTime,
          int adCapacity) {

    String baseUrl = getBaseUrl() + "/api/v1/waterfallevent";
    String waterfallRequestId = trackingRequest.getRequestId();
    // The event id is drawn once, here, before any attempt, so every retry of this call sends the
    // same event id. Setters on generated protobuf builders throw NullPointerException on null, so
    // the unguarded string arguments and the tracking request's ids must be non-null.
    WaterfallEvent.Builder waterfallEvent = WaterfallEvent.newBuilder()
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setMetadata(EventMetadata.create())
            .setEventId(UUID.randomUUID().toString())
            .setInstanceId(sessionManager.instanceId)
            .setAppId(appId)
            .setAdUnitId(adUnitId)
            .setAction(eventType)
            .setSessionId(trackingRequest.getSessionId())
            .setRequestId(waterfallRequestId)
            .setLoadId(trackingRequest.getLoadId())
            .setDeviceId(deviceInfo.getDeviceId())
            .setAuctionId(auctionId)
            .setWaterfallId(trackingRequest.getWaterfallId())
            .setAdCapacity(adCapacity);

    // requestInitiationTime is the one optional field. A null leaves it unset instead of reaching
    // the builder's null check.
    if (requestInitiationTime != null) {
      waterfallEvent.setRequestInitiationTime(requestInitiationTime);
    }

    // The lambda is the unit of work the retry manager runs. It takes whatever callback the
    // manager supplies and sends through dispatchWaterfallEvent. The label joins the action name,
    // " - " and the full endpoint URL. It is built from values fixed before execute, so it is the
    // same for every attempt.
    this.retryManager.execute((callback) -> dispatchWaterfallEvent(waterfallEvent, baseUrl, callback), eventType.name() + " - " + baseUrl, new TrackingTransport.SendCallback() {
      @Override
      public void onFailure(Exception e) {
        Logger.debug("Failed to send Waterfall Tracking Event: " + waterfallRequestId + " adUnitId: " + adUnitId + " eventType: " + eventType.name());
        // A transport exception becomes a failure report with status code 0. The report carries
        // the exception's toString as its message.
        sendExceptionFailure(TrackingEventReporter.this, appId, adUnitId, trackingRequest.getRequestId(), baseUrl, e);
      }

      @Override
      public void onResponse(Response response) {
        Logger.debug("Waterfall Tracking Event: " + waterfallRequestId + " adUnitId: " + adUnitId + " eventType: " + eventType.name());
        // Any status outside 200 to 299 counts as a failure. For example, a 503 is reported with
        // its status message and code 503, while a 204 is only logged.
        if (!response.isSuccessful()) {
          sendResponseFailure(TrackingEventReporter.this, appId, adUnitId, trackingRequest.getRequestId(), baseUrl, response);
        }
        // The response is closed on both branches after any report, which releases the connection.
        // The body is never read.
        response.close();
      }
    }, RetryManager.CallbackMode.PER_ATTEMPT);
  }

  /**
   * build() runs on each call, so each attempt encodes the builder's current contents. It returns
   * Unit.INSTANCE to fit the Unit-returning function type the retry manager's execute takes.
   */
  private Unit dispatchWaterfallEvent(WaterfallEvent.Builder eventBody, String baseUrl, TrackingTransport.SendCallback callback) {
    this.transport.send(eventBody.build().toByteArray(), baseUrl, callback);
    return Unit.INSTANCE;
  }

  /**
   * Same flow as sendWaterfallEvent, posting to "/api/v1/lineitemevent". It adds the ad network
   * name, the placement id and a usage type translated from the instantiation-service enum.
   */
  public final void sendLineItemEvent(
          String appId,
          String adNetworkId,
          LineItemAction eventType,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    String baseUrl = getBaseUrl() + "/api/v1/lineitemevent";
    String lineItemRequestId = trackingRequest.getRequestId();
    UsageType usageType;

    // Maps the request-side enum to the tracking enum: TRADITIONAL stays TRADITIONAL,
    // HEADER_BIDDING becomes HEADER_BIDDER, and any other constant becomes UNKNOWN. A null adType
    // throws NullPointerException at this switch, before anything is built or sent.
    switch (adType) {
      case USAGE_TYPE_TRADITIONAL:
        usageType = UsageType.USAGE_TYPE_TRADITIONAL;
        break;
      case USAGE_TYPE_HEADER_BIDDING:
        usageType = UsageType.USAGE_TYPE_HEADER_BIDDER;
        break;
      default:
        usageType = UsageType.USAGE_TYPE_UNKNOWN;
    }

    // The same event-id and null rules as the waterfall builder apply. The waterfall id still
    // comes from the tracking request, while the auction id comes from the caller.
    LineItemEvent.Builder lineItemEvent = LineItemEvent.newBuilder()
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setMetadata(EventMetadata.create())
            .setEventId(UUID.randomUUID().toString())
            .setInstanceId(sessionManager.instanceId)
            .setAuctionId(auctionId)
            .setAdUnitId(adUnitId)
            .setAppId(appId)
            .setAdNetworkId(adNetworkId)
            .setAction(eventType)
            .setSessionId(trackingRequest.getSessionId())
            .setRequestId(lineItemRequestId)
            .setLoadId(trackingRequest.getLoadId())
            .setDeviceId(deviceInfo.getDeviceId())
            .setPlacementId(placementId)
            .setUsageType(usageType)
            .setWaterfallId(trackingRequest.getWaterfallId())
            .setAdCapacity(adCapacity);

    if (requestInitiationTime != null) {
      lineItemEvent.setRequestInitiationTime(requestInitiationTime);
    }

    this.retryManager.execute((callback) -> dispatchLineItemEvent(lineItemEvent, baseUrl, callback), eventType.name() + " - " + baseUrl, new TrackingTransport.SendCallback() {
      @Override
      public void onFailure(Exception e) {
        Logger.debug("Failed to send Line Item Tracking Event: " + lineItemRequestId + " adUnitId: " + adUnitId + " adNetworkId: " + adNetworkId + " eventType: " + eventType.name());
        sendExceptionFailure(TrackingEventReporter.this, auctionId, adUnitId, trackingRequest.getRequestId(), baseUrl, e);
      }

      @Override
      public void onResponse(Response response) {
        Logger.debug("Line Item Tracking Event: " + lineItemRequestId + " adUnitId: " + adUnitId + " adNetworkId: " + adNetworkId + " eventType: " + eventType.name());
        if (!response.isSuccessful()) {
          sendResponseFailure(TrackingEventReporter.this, auctionId, adUnitId, trackingRequest.getRequestId(), baseUrl, response);
        }
        response.close();
      }
    }, RetryManager.CallbackMode.PER_ATTEMPT);
  }

  private Unit dispatchLineItemEvent(LineItemEvent.Builder eventBody, String baseUrl, TrackingTransport.SendCallback callback) {
    this.transport.send(eventBody.build().toByteArray(), baseUrl, callback);
    return Unit.INSTANCE;
  }

  /**
   * Initialization events carry only app, action, instance, device and metadata. They have no
   * session, request, load, ad unit or auction ids, so the caller needs nothing but appId.
   */
  public final void sendInitializationEvent(
          String appId,
          InitializationAction eventType,
          String requestInitiationTime) {

    String baseUrl = getBaseUrl() + "/api/v1/initializationevent";

    InitializationEvent.Builder initializationEvent = InitializationEvent.newBuilder()
            .setAppId(appId)
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setAction(eventType)
            .setEventId(UUID.randomUUID().toString())
            .setMetadata(EventMetadata.create())
            .setInstanceId(sessionManager.instanceId)
            .setDeviceId(deviceInfo.getDeviceId());

    if (requestInitiationTime != null) {
      initializationEvent.setRequestInitiationTime(requestInitiationTime);
    }

    this.retryManager.execute((callback) -> dispatchInitializationEvent(initializationEvent, baseUrl, callback), eventType.name() + " - " + baseUrl, new TrackingTransport.SendCallback() {
      @Override
      public void onFailure(Exception exception) {
        Logger.debug("Failed to send App Tracking Event with appId: " + appId + ", eventType: " + eventType.name());
        // There is no ad unit or request at this stage, so the failure report passes the same
        // fixed id literal for both of those fields.
        sendExceptionFailure(TrackingEventReporter.this, appId, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", baseUrl, exception);
      }

      @Override
      public void onResponse(Response response) {
        Logger.debug("App Tracking Event with appId: " + appId + ", eventType: " + eventType.name());
        if (!response.isSuccessful()) {
          sendResponseFailure(TrackingEventReporter.this, appId, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", baseUrl, response);
        }
        response.close();
      }
    }, RetryManager.CallbackMode.PER_ATTEMPT);
  }

  private Unit dispatchInitializationEvent(InitializationEvent.Builder eventBody, String baseUrl, TrackingTransport.SendCallback callback) {
    this.transport.send(eventBody.build().toByteArray(), baseUrl, callback);
    return Unit.INSTANCE;
  }

  /**
   * Ad-unit events add the ad unit and auction ids to the initialization fields. They have no
   * tracking request, so this method needs no session, load or waterfall ids.
   */
  public final void sendAdUnitEvent(
          String appId,
          String adUnitId,
          AdUnitAction eventType,
          String auctionId,
          String requestInitiationTime) {

    String baseUrl = getBaseUrl() + "/api/v1/adunitevent";

    AdUnitEvent.Builder adUnitEvent = AdUnitEvent.newBuilder()
            .setAppId(appId)
            .setPlatform(Platform.PLATFORM_ANDROID)
            .setAdUnitId(adUnitId)
            .setAction(eventType)
            .setEventId(UUID.randomUUID().toString())
            .setMetadata(EventMetadata.create())
            .setInstanceId(sessionManager.instanceId)
            .setDeviceId(deviceInfo.getDeviceId())
            .setAuctionId(auctionId);

    if (requestInitiationTime != null) {
      adUnitEvent.setRequestInitiationTime(requestInitiationTime);
    }

    this.retryManager.execute((callback) -> dispatchAdUnitEvent(adUnitEvent, baseUrl, callback), eventType.name() + " - " + baseUrl, new TrackingTransport.SendCallback() {
      @Override
      public void onFailure(Exception exception) {
        Logger.debug("Failed to send Ad Unit Tracking Event with adUnitId: " + adUnitId + ", eventType: " + eventType.name());
        // The real ad unit id is reported, but with no tracking request to draw from, the request
        // id field gets the fixed id literal.
        sendExceptionFailure(TrackingEventReporter.this, appId, adUnitId, "00000000-0000-0000-0000-000000000000", baseUrl, exception);
      }

      @Override
      public void onResponse(Response response) {
        Logger.debug("Ad Unit Tracking Event with adUnitId: " + adUnitId + ", eventType: " + eventType.name());
        if (!response.isSuccessful()) {
          sendResponseFailure(TrackingEventReporter.this, appId, adUnitId, "00000000-0000-0000-0000-000000000000", baseUrl, response);
        }
        response.close();
      }
    }, RetryManager.CallbackMode.PER_ATTEMPT);
  }

  private Unit dispatchAdUnitEvent(AdUnitEvent.Builder eventBody, String baseUrl, TrackingTransport.SendCallback callback) {
    this.transport.send(eventBody.build().toByteArray(), baseUrl, callback);
    return Unit.INSTANCE;
  }

  /**
   * The eight reportLineItem methods differ only in the LineItemAction constant they pass. Each
   * converts the AdNetwork to a name through getNetworkName, so a null network is reported as
   * "UNKNOWN" instead of failing.
   */
  @Override
  public void reportLineItemRequested(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_AD_REQUESTED,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportLineItemReceived(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_AD_RECEIVED,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportLineItemRequestFailed(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_AD_REQUEST_FAILED,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportLineItemShown(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_AD_SHOWN,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportLineItemImpression(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_IMPRESSION,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportLineItemClick(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_CLICK,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportLineItemComplete(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_COMPLETE,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportLineItemRewardCallback(
          String appId,
          AdNetwork adNetwork,
          TrackingRequest trackingRequest,
          String auctionId,
          String adUnitId,
          String placementId,
          Enums.UsageType adType,
          String requestInitiationTime,
          int adCapacity) {

    this.sendLineItemEvent(appId,
            getNetworkName(adNetwork),
            LineItemAction.LINE_ITEM_ACTION_REWARD_CALLBACK,
            trackingRequest,
            auctionId,
            adUnitId,
            placementId,
            adType,
            requestInitiationTime,
            adCapacity);
  }

  /**
   * The two waterfall reports forward every argument unchanged and fix only the action:
   * AD_REQUESTED here, AD_REQUEST_FAILED below.
   */
  @Override
  public void reportWaterfallRequested(
          TrackingRequest trackingRequest, String appId, String adUnitId, String auctionId, String requestInitiationTime, int adCapacity) {
    this.sendWaterfallEvent(
            WaterfallAction.WATERFALL_ACTION_AD_REQUESTED,
            trackingRequest,
            appId,
            adUnitId,
            auctionId,
            requestInitiationTime,
            adCapacity);
  }

  @Override
  public void reportWaterfallRequestFailed(
          TrackingRequest trackingRequest, String appId, String adUnitId, String auctionId, String requestInitiationTime, int adCapacity) {
    this.sendWaterfallEvent(
            WaterfallAction.WATERFALL_ACTION_AD_REQUEST_FAILED,
            trackingRequest,
            appId,
            adUnitId,
            auctionId,
            requestInitiationTime,
            adCapacity);
  }

  /**
   * The three initialization reports differ only in the action they send: CALLED, SUCCESS or
   * FAILED.
   */
  @Override
  public void reportInitializeCalled(String appId, String requestInitiationTime) {
    this.sendInitializationEvent(
            appId,
            InitializationAction.INITIALIZATION_ACTION_INITIALIZE_CALLED,
            requestInitiationTime);
  }

  @Override
  public void reportInitializeSuccess(String appId, String requestInitiationTime) {
    this.sendInitializationEvent(
            appId,
            InitializationAction.INITIALIZATION_ACTION_INITIALIZE_SUCCESS,
            requestInitiationTime);
  }

  @Override
  public void reportInitializeFailed(String appId, String requestInitiationTime) {
    this.sendInitializationEvent(
            appId,
            InitializationAction.INITIALIZATION_ACTION_INITIALIZE_FAILED,
            requestInitiationTime);
  }

  /**
   * The five ad-unit reports forward their arguments unchanged and differ only in the AdUnitAction
   * they pass.
   */
  @Override
  public void reportAdUnitLoadCalled(String appId, String adUnitId, String auctionId, String requestInitiationTime) {
    this.sendAdUnitEvent(
            appId,
            adUnitId,
            AdUnitAction.AD_UNIT_ACTION_LOAD_CALLED,
            auctionId,
            requestInitiationTime);
  }


  @Override
  public void reportAdUnitShowCalled(String appId, String adUnitId, String auctionId, String requestInitiationTime) {
    this.sendAdUnitEvent(
            appId,
            adUnitId,
            AdUnitAction.AD_UNIT_ACTION_SHOW_CALLED,
            auctionId,
            requestInitiationTime);
  }

  @Override
  public void reportAdUnitConfigurationRequested(String appId, String adUnitId, String auctionId, String requestInitiationTime) {
    this.sendAdUnitEvent(
            appId,
            adUnitId,
            AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUESTED,
            auctionId,
            requestInitiationTime);
  }

  @Override
  public void reportAdUnitConfigRequestSucceeded(String appId, String adUnitId, String auctionId, String requestInitiationTime) {
    this.sendAdUnitEvent(
            appId,
            adUnitId,
            AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_SUCCESS,
            auctionId,
            requestInitiationTime);
  }

  @Override
  public void reportAdUnitConfigRequestFailed(String appId, String adUnitId, String auctionId, String requestInitiationTime) {
    this.sendAdUnitEvent(
            appId,
            adUnitId,
            AdUnitAction.AD_UNIT_ACTION_CONFIGURATION_REQUEST_FAILED,
            auctionId,
            requestInitiationTime);
  }

  /**
   * Sent as an AD_REQUESTED line-item event. The tracking request's waterfall id fills the
   * auctionId argument and the ad capacity is fixed at 1.
   */
  @Override
  public void trackLineItemLoadStarted(String lineItemId, AdNetwork adNetwork, TrackingRequest trackingRequest, String appId, String adUnitId, String placementId, Enums.UsageType adType, String requestInitiationTime, long startTimeMillis) {
    this.reportLineItemRequested(appId, adNetwork, trackingRequest, trackingRequest.getWaterfallId(), adUnitId, placementId, adType, requestInitiationTime, 1);
  }

  /**
   * Sent as a waterfall AD_REQUEST_FAILED event, again with the waterfall id in the auctionId slot
   * and a capacity of 1.
   */
  @Override
  public void trackWaterfallNoFill(TrackingRequest trackingRequest, String appId, String adUnitId, String placementId, String requestInitiationTime, long startTimeMillis) {
    this.reportWaterfallRequestFailed(trackingRequest, appId, adUnitId, trackingRequest.getWaterfallId(), requestInitiationTime, 1);
  }

  /**
   * The WaterfallData object is passed where a TrackingRequest is expected, so WaterfallData must
   * be a TrackingRequest subtype. waterfallId fills auctionId, lineItemId fills placementId, and
   * the initiation time is null, so that field stays unset. The click, impression, close and
   * reward methods below follow the same pattern.
   */
  @Override
  public void trackShowed(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity) {
    this.reportLineItemShown(appId, adNetwork, adObjectData, waterfallId, adUnitId, lineItemId, adType, null, adCapacity);
  }

  @Override
  public void trackClicked(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity) {
    this.reportLineItemClick(appId, adNetwork, adObjectData, waterfallId, adUnitId, lineItemId, adType, null, adCapacity);
  }

  @Override
  public void trackImpression(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity) {
    this.reportLineItemImpression(appId, adNetwork, adObjectData, waterfallId, adUnitId, lineItemId, adType, null, adCapacity);
  }

  /**
   * A close is reported as the COMPLETE line-item action.
   */
  @Override
  public void trackClosed(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity) {
    this.reportLineItemComplete(appId, adNetwork, adObjectData, waterfallId, adUnitId, lineItemId, adType, null, adCapacity);
  }

  @Override
  public void trackRewarded(String waterfallId, AdNetwork adNetwork, WaterfallData adObjectData, String appId, String adUnitId, String lineItemId, Enums.UsageType adType, String instanceId, int adCapacity) {
    this.reportLineItemRewardCallback(appId, adNetwork, adObjectData, waterfallId, adUnitId, lineItemId, adType, null, adCapacity);
  }

  /**
   * This is static and takes the reporter explicitly, which is why the anonymous callbacks pass
   * TrackingEventReporter.this. An exception has no HTTP status, so 0 is passed as the code.
   */
  public static void sendExceptionFailure(TrackingEventReporter reporter, String appId, String adUnitId, String requestId, String baseUrl, Exception e) {
    reporter.sender.reportFailure(appId, adUnitId, requestId, baseUrl, e.toString(), 0);
  }

  /**
   * Reports the status line's text and numeric code, for example a 503 with its reason phrase. It
   * runs before the callback closes the response.
   */
  public static void sendResponseFailure(TrackingEventReporter reporter, String appId, String adUnitId, String requestId, String baseUrl, Response response) {
    reporter.sender.reportFailure(appId, adUnitId, requestId, baseUrl, response.message(), response.code());
  }
}
