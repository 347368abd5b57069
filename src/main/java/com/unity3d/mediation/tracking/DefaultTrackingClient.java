/*
 * Builds the tag map for each tracking call and hands it, with a fixed event type, to
 * sendDiagnosticsEvent. That method is inherited from CrashReporter, which also receives every
 * constructor dependency. Values become strings through String.valueOf, so shown enums such as
 * AdNetwork appear by constant name, numbers as decimal text, and nulls as the text "null". Each
 * method fills its own keys, and only the waterfall load failure also merges values supplied by
 * the caller.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.HostUrlManager;
import com.unity3d.mediation.deviceinfo.DeviceInfoService;
import com.unity3d.mediation.errors.LoadError;
import com.unity3d.mediation.gameinfo.GameInfoService;
import com.unity3d.mediation.instantiationservice.SessionManager;
import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;
import com.unity3d.mediation.mediationadapter.errors.AdapterShowError;
import com.unity3d.mediation.reporting.CrashReporter;
import com.unity3d.mediation.tracking.v2.proto.EventType;
import com.unity3d.mediation.tracking.v2.proto.TrackingAdUnitFormat;
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends each tracking call to the diagnostics host as an event of its own type, its arguments as tags.
 */
public class DefaultTrackingClient extends CrashReporter implements TrackingClient {

  public DefaultTrackingClient(
          HostUrlManager hostUrlManager,
          GameInfoService gameInfoService,
          TrackingTransport httpClient,
          SessionManager sessionManager,
          DeviceInfoService deviceInfoService) {
    // All five dependencies go straight to the base class, and this class keeps no fields.
    super(hostUrlManager, gameInfoService, httpClient, sessionManager, deviceInfoService);
  }

  /**
   * Reads the arguments as alternating keys and values. For example, tags("A", 3, "B", null)
   * yields A="3" and B="null". Keys must be Strings, or the cast throws ClassCastException. An odd
   * count pushes the last value index past the array and throws ArrayIndexOutOfBoundsException. A
   * repeated key keeps its last value. The returned HashMap is mutable and unordered.
   */
  private static Map<String, String> tags(Object... keysAndValues) {
    Map<String, String> tags = new HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      tags.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
    }
    return tags;
  }

  @Override
  public void trackAdapterCreationFailed(String auctionId, String factoryName, String adUnitId, String waterfallId, AdNetwork adNetwork) {
    sendDiagnosticsEvent(EventType.EVENT_TYPE_ADAPTER_CREATION_FAILED, tags("AUCTION_ID", auctionId, "FACTORY_NAME", factoryName,
            "AD_UNIT_ID", adUnitId, "WATERFALL_ID", waterfallId, "AD_NETWORK", adNetwork));
  }

  @Override
  public void trackGroupLoadStarted(String auctionId, String adUnitId, String waterfallId, String groupId, int lineItemCount) {
    // LINE_ITEM_COUNT is tagged as decimal text, so 5 becomes "5".
    sendDiagnosticsEvent(EventType.EVENT_TYPE_GROUP_LOAD_STARTED, tags("AUCTION_ID", auctionId, "AD_UNIT_ID", adUnitId,
            "WATERFALL_ID", waterfallId, "GROUP_ID", groupId, "LINE_ITEM_COUNT", lineItemCount));
  }

  @Override
  public void trackGroupLoadFilled(String auctionId, String adUnitId, String waterfallId, String groupId, int lineItemCount, int lineItemsTried) {
    // Both counts become decimal text; for example, 5 items with 2 tried give "5" and "2".
    sendDiagnosticsEvent(EventType.EVENT_TYPE_GROUP_LOAD_FILLED, tags("AUCTION_ID", auctionId, "AD_UNIT_ID", adUnitId,
            "WATERFALL_ID", waterfallId, "GROUP_ID", groupId, "LINE_ITEM_COUNT", lineItemCount, "LINE_ITEMS_TRIED", lineItemsTried));
  }

  @Override
  public void trackLineItemLoadFailed(String auctionId, String adUnitId, WaterfallEvent trackingEvent, String lineItemId, String waterfallId,
                                      AdNetwork adNetwork, AdapterLoadError errorType, String errorMessage, long startTimeMillis,
                                      TrackingContext trackingContext) {
    // startTimeMillis is tagged as decimal text, so 1500 becomes "1500". A null errorMessage is
    // tagged as "null".
    sendDiagnosticsEvent(EventType.EVENT_TYPE_LINE_ITEM_LOAD_FAILED, tags("AUCTION_ID", auctionId, "AD_UNIT_ID", adUnitId,
            "LINE_ITEM_ID", lineItemId, "WATERFALL_ID", waterfallId, "AD_NETWORK", adNetwork, "ERROR_TYPE", errorType,
            "ERROR_MESSAGE", errorMessage, "START_TIME_MILLIS", startTimeMillis));
  }

  @Override
  public void trackWaterfallLoadFailed(String gameId, String instanceId, String adUnitId, String requestId, LoadError error,
                                       EventExtras loadMetadata, Enums.AdUnitFormat adUnitFormat) {
    // The base tags are built first, so the caller's extras, merged after them, replace any tag
    // with the same key. For example, extras holding ERROR overwrite the error tag.
    Map<String, String> tags = tags("GAME_ID", gameId, "INSTANCE_ID", instanceId, "AD_UNIT_ID", adUnitId,
            "REQUEST_ID", requestId, "ERROR", error, "AD_UNIT_FORMAT", adUnitFormat);
    // Null metadata adds nothing.
    if (loadMetadata != null) {
      tags.putAll(loadMetadata.values);
    }
    sendDiagnosticsEvent(EventType.EVENT_TYPE_WATERFALL_LOAD_FAILED, tags);
  }

  @Override
  public void reportFailure(String appId, String adUnitId, String requestId, String url, String message, int statusCode) {
    // statusCode is tagged as decimal text, and url and message are tagged as given.
    sendDiagnosticsEvent(EventType.EVENT_TYPE_TRACKING_FAILURE, tags("APP_ID", appId, "AD_UNIT_ID", adUnitId,
            "REQUEST_ID", requestId, "URL", url, "MESSAGE", message, "STATUS_CODE", statusCode));
  }

  @Override
  public void sendRewardEvent(String appId, String adUnitId, String instanceId, AdNetwork adNetwork, String rewardType, String rewardAmount) {
    // rewardType and rewardAmount are already strings and pass through as given, or as "null" when
    // null.
    sendDiagnosticsEvent(EventType.EVENT_TYPE_REWARD, tags("APP_ID", appId, "AD_UNIT_ID", adUnitId, "INSTANCE_ID", instanceId,
            "AD_NETWORK", adNetwork, "REWARD_TYPE", rewardType, "REWARD_AMOUNT", rewardAmount));
  }

  @Override
  public void sendShowFailedEvent(String appId, TrackingAdUnitFormat adUnitFormat, String adUnitId, String instanceId, String waterfallId,
                                  AdNetwork adNetwork, Enums.UsageType usageType, AdapterShowError error, String message) {
    // error is the adapter's AdapterShowError, tagged by its name without conversion to ShowError.
    sendDiagnosticsEvent(EventType.EVENT_TYPE_SHOW_FAILED, tags("APP_ID", appId, "AD_UNIT_FORMAT", adUnitFormat, "AD_UNIT_ID", adUnitId,
            "INSTANCE_ID", instanceId, "WATERFALL_ID", waterfallId, "AD_NETWORK", adNetwork, "USAGE_TYPE", usageType,
            "ERROR", error, "MESSAGE", message));
  }
}
