/*
 * Holds a waterfall group's identifier and its line item configurations; the list is kept as
 * passed in, not copied.
 */
package com.unity3d.mediation.waterfallservice;

import java.util.List;

public class WaterfallGroup {

    public final String groupId;
    public final List<LineItemConfig> lineItems;

    public WaterfallGroup(String groupId, List<LineItemConfig> lineItems) {
        this.groupId = groupId;
        this.lineItems = lineItems;
    }
}
