package com.unity3d.mediation.mediationadapter.errors;

public enum AdapterLoadError {
    WATERFALL_LOAD_TIMEOUT,
    ADAPTER_NOT_FOUND,
    // The adapter's own network failed to load the ad
    AD_NETWORK_ERROR
}
