/*
 * Sends an encoded payload to a URL and reports an exception or HTTP response through
 * SendCallback.
 */
package com.unity3d.mediation.tracking;

import okhttp3.Response;

public interface TrackingTransport {
  void send(byte[] data, String baseUrl, SendCallback callback);

  interface SendCallback {
    void onFailure(Exception e);

    void onResponse(Response response);
  }
}
