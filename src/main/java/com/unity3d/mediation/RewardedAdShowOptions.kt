/*
 * Carries the S2S redeem data a rewarded show may send; it defaults to null.
 */
package com.unity3d.mediation

import com.unity3d.mediation.s2s.S2SRedeemData

class RewardedAdShowOptions(val s2SRedeemData: S2SRedeemData? = null)
