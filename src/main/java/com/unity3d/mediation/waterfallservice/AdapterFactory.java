package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.mediationadapter.AdNetwork;

/**
 * Provides the adapter of each ad network; throws IllegalArgumentException for a network it has none for.
 */
public interface AdapterFactory<T> {
    WaterfallAdapter getAdapter(AdNetwork adNetwork);

    String getFactoryName();
}
