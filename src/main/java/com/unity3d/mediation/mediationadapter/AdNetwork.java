/*
 * Lists the ad networks known to mediation, including UNKNOWN.
 */
package com.unity3d.mediation.mediationadapter;

public enum AdNetwork {
    UNKNOWN,
    UNITY,
    ADMOB,
    APPLOVIN
}
