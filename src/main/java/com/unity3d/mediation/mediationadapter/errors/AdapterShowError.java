/*
 * Show errors an adapter reports, whose names ShowError mirrors.
 */
package com.unity3d.mediation.mediationadapter.errors;

public enum AdapterShowError {
    AD_NOT_LOADED,
    AD_NETWORK_ERROR
}
