package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError;

import java.util.concurrent.CountDownLatch;

/**
 * Told by an adapter how its load ended; the waterfall loader waits on the latch.
 */
public abstract class LoadCallback {

    public final CountDownLatch latch = new CountDownLatch(1);
    public final long timeoutMillis;
    public volatile boolean loaded;
    public volatile Object result;

    public LoadCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void onLoaded(Object result) {
        this.result = result;
        this.loaded = true;
        this.latch.countDown();
    }

    public abstract void onLoadFailed(AdapterLoadError errorType, String errorMessage);
}
