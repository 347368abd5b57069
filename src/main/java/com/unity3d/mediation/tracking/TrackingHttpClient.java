/*
 * OkHttp-backed transport that POSTs tracking payloads as protobuf request bodies. send enqueues
 * the call asynchronously and forwards OkHttp's result to the SendCallback. sendBlocking runs the
 * call synchronously with a per-call timeout and returns the response.
 */
package com.unity3d.mediation.tracking;

import com.unity3d.mediation.logger.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TrackingHttpClient implements TrackingTransport {
  /**
   * Both send paths share this one client. With retryOnConnectionFailure, OkHttp may silently
   * retry some connection failures, underneath the retry manager's own retries.
   */
  public final OkHttpClient client = new OkHttpClient.Builder()
    .retryOnConnectionFailure(true)
    .build();

  public Response sendBlocking(byte[] data, String baseUrl, int attemptNumber, long timeoutInMilliseconds) throws IOException {
    // A null or empty URL returns null instead of throwing, so callers must handle a null
    // response.
    if (baseUrl == null || baseUrl.isEmpty()) {
      Logger.info("Diagnostic url is null or missing for sending request.");
      return null;
    }
    RequestBody body = RequestBody.create(data, MediaType.parse("application/protobuf; charset=utf-8"));

    Request request = new Request.Builder()
      .url(baseUrl)
      .post(body)
      .build();

    // The derived client shares the base client's connection pool and dispatcher. Its call timeout
    // bounds the whole call, covering connect, write and read together.
    OkHttpClient clientCopy = client.newBuilder()
      .callTimeout(timeoutInMilliseconds, TimeUnit.MILLISECONDS)
      .build();

    // Blocks the calling thread. The caller owns the returned response and must close it.
    return clientCopy.newCall(request).execute();
  }

  @Override
  public void send(byte[] data, String baseUrl, TrackingTransport.SendCallback callback) {
    // A null baseUrl throws NullPointerException here instead of reaching the callback.
    if (baseUrl.isEmpty()) {
      Logger.error("Url is missing in HttpClient.");
      callback.onFailure(new IllegalArgumentException("Url is missing in HttpClient."));
      return;
    }

    RequestBody body = RequestBody.create(data, MediaType.parse("application/protobuf; charset=utf-8"));

    try {
      Request request = new Request.Builder()
        .url(baseUrl)
        .post(body)
        .build();

      Call call = client.newCall(request);
      // OkHttp runs these callbacks on its dispatcher threads, not on the calling thread.
      call.enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          callback.onFailure(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
          callback.onResponse(response);
        }
      });
    } catch (IllegalArgumentException exception) {
      // Request.Builder.url throws IllegalArgumentException for anything that is not an http or
      // https URL, such as a bare path. That failure goes to the same callback.
      callback.onFailure(exception);
      Logger.warning("Url is invalid for sending event. " + exception);
    }
  }
}
