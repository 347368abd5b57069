/*
 * Holds a rewarded ad's state in an AtomicReference, which is null until set.
 */
package com.unity3d.mediation

import java.util.concurrent.atomic.AtomicReference

class RewardedAd {
    val state = AtomicReference<AdState>()
}
