/*
 * Exposes a request's request, session, load and waterfall ids.
 */
package com.unity3d.mediation.tracking;

public interface TrackingRequest {
  String getRequestId();

  String getSessionId();

  String getLoadId();

  String getWaterfallId();
}
