/*
 * Declares the full tracking client. It inherits waterfall tracking and failure reporting from its
 * two parent interfaces, and adds reward and show-failure events plus a holder for extra event
 * values.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;
import com.unity3d.mediation.mediationadapter.errors.AdapterShowError;
import com.unity3d.mediation.tracking.v2.proto.TrackingAdUnitFormat;

import java.util.Map;

public interface TrackingClient extends WaterfallTracker, TrackingFailureReporter {
  void sendRewardEvent(String appId, String adUnitId, String instanceId, AdNetwork adNetwork, String rewardType, String rewardAmount);

  void sendShowFailedEvent(String appId, TrackingAdUnitFormat adUnitFormat, String adUnitId, String instanceId, String waterfallId, AdNetwork adNetwork, Enums.UsageType usageType, AdapterShowError error, String message);

  /** Values that a publisher's load adds to the events it causes. */
  class EventExtras {
    /**
     * The caller's own map is kept, not a copy. DefaultTrackingClient merges it over its own tags,
     * so on a shared key the value here wins.
     */
    public final Map<String, String> values;

    public EventExtras(Map<String, String> values) {
      this.values = values;
    }
  }
}
