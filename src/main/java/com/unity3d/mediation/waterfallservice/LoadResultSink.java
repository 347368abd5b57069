package com.unity3d.mediation.waterfallservice;

/**
 * Receives the outcome of a waterfall load.
 */
public interface LoadResultSink {
}
