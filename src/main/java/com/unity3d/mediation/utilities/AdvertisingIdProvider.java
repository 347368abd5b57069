/*
 * Loads an advertising identifier using an Android Context, then exposes it.
 */
package com.unity3d.mediation.utilities;

import android.content.Context;

public interface AdvertisingIdProvider {
    void loadAdvertisingId(Context context);

    String getAdvertisingId();
}
