/*
 * Holds one line item's settings in final fields, copied from a Builder whose public fields
 * callers set directly before passing it to the constructor. Fields a caller leaves unset keep the
 * Builder defaults.
 */
package com.unity3d.mediation.waterfallservice;

import com.unity3d.mediation.instantiationservice.v1.proto.Enums;
import com.unity3d.mediation.mediationadapter.AdNetwork;

import java.util.HashMap;
import java.util.Map;

public class LineItemConfig {

    public final String lineItemId;
    public final AdNetwork adNetwork;
    public final Map<String, String> values;
    public final long minPrice;
    public final String placementId;
    public final Enums.PubRevAccuracy pubRevAccuracy;
    public final String requestId;
    public final Enums.LineItemPriority priority;
    public final Enums.UsageType usageType;
    public final long timeoutMillis;

    public LineItemConfig(Builder builder) {
        this.lineItemId = builder.lineItemId;
        this.adNetwork = builder.adNetwork;
        // Copies the builder's map, so later changes to builder.values do not reach this config; a
        // null map would throw NullPointerException here.
        this.values = new HashMap<>(builder.values);
        this.minPrice = builder.minPrice;
        this.placementId = builder.placementId;
        this.pubRevAccuracy = builder.pubRevAccuracy;
        this.requestId = builder.requestId;
        this.priority = builder.priority;
        this.usageType = builder.usageType;
        this.timeoutMillis = builder.timeoutMillis;
    }

    public static class Builder {
        public String lineItemId = "";
        public AdNetwork adNetwork = AdNetwork.UNKNOWN;
        public Map<String, String> values = new HashMap<>();
        public long maxPrice;
        public long minPrice;
        public String placementId = "";
        /**
         * No default, so this stays null unless set; priority behaves the same way.
         */
        public Enums.PubRevAccuracy pubRevAccuracy;
        public String requestId = "";
        public Enums.LineItemPriority priority;
        public Enums.UsageType usageType = Enums.UsageType.UNKNOWN_USAGE_TYPE;
        /**
         * 30000 ms, or 30 seconds, unless the caller overrides it.
         */
        public long timeoutMillis = 30000;
    }
}
