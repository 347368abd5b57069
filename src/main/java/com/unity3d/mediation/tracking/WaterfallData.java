/*
 * Holds one waterfall load's ids, game, ad unit, instance and ad unit format in final public
 * fields. It can be used wherever a TrackingRequest is expected.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;

public class WaterfallData implements TrackingRequest {

  public final String requestId;
  public final String sessionId;
  public final String loadId;
  public final String waterfallId;
  public final String gameId;
  public final String adUnitId;
  public final String instanceId;
  public final Enums.AdUnitFormat adUnitFormat;

  /**
   * The four request ids come first, in TrackingRequest order, followed by game, ad unit, instance
   * and format. Swapping two string arguments still compiles, but the events then carry the wrong
   * values.
   */
  public WaterfallData(String requestId, String sessionId, String loadId, String waterfallId, String gameId, String adUnitId, String instanceId, Enums.AdUnitFormat adUnitFormat) {
    this.requestId = requestId;
    this.sessionId = sessionId;
    this.loadId = loadId;
    this.waterfallId = waterfallId;
    this.gameId = gameId;
    this.adUnitId = adUnitId;
    this.instanceId = instanceId;
    this.adUnitFormat = adUnitFormat;
  }

  /**
   * Each getter returns its public field unchanged.
   */
  @Override
  public String getRequestId() {
    return requestId;
  }

  @Override
  public String getSessionId() {
    return sessionId;
  }

  @Override
  public String getLoadId() {
    return loadId;
  }

  @Override
  public String getWaterfallId() {
    return waterfallId;
  }
}
