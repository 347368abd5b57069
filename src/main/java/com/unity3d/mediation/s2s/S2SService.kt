/*
 * Sends redeem callbacks built from S2S redeem data and the identifying app, ad unit, auction,
 * waterfall, instance and ad network values.
 */
package com.unity3d.mediation.s2s

import com.unity3d.mediation.mediationadapter.AdNetwork

interface S2SService {
    fun sendRedeemCallbacks(
        s2sRedeemData: S2SRedeemData,
        appId: String,
        adUnitId: String,
        auctionId: String,
        waterfallId: String,
        adNetwork: AdNetwork,
        instanceId: String
    )
}
