/*
 * Describes a granted reward by its type and amount, both as strings.
 */
package com.unity3d.mediation.mediationadapter.ad.rewarded;

public interface IMediationReward {
    String getType();

    String getAmount();
}
