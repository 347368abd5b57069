package com.unity3d.mediation.tracking;

import okhttp3.Response;

public interface TrackingTransport {
  interface SendCallback {
    void onFailure(Exception e);

    void onResponse(Response response);
  }
}
