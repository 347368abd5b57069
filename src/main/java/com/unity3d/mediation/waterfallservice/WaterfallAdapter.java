/*
 * Starts an ad load with string parameters, given a LoadCallback to report how it ended.
 */
package com.unity3d.mediation.waterfallservice;

import java.util.Map;

public interface WaterfallAdapter {
    void loadAd(LoadCallback loadCallback, Map<String, String> values);
}
