package com.unity3d.mediation.s2s

// What the publisher's server needs to grant a reward: the user, and data of its own
class S2SRedeemData(val userId: String, val customData: String? = null)
