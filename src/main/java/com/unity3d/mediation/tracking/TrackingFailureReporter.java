/*
 * Reports a failed tracking request with its URL, message and status code.
 */
package com.unity3d.mediation.tracking;

public interface TrackingFailureReporter {
  void reportFailure(String appId, String adUnitId, String requestId, String url, String message, int statusCode);
}
