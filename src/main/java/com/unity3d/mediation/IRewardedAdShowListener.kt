/*
 * Publisher callbacks for a rewarded ad's show, each given the ad; a failure adds a ShowError and
 * a message, a reward adds an IReward.
 */
package com.unity3d.mediation

import com.unity3d.mediation.errors.ShowError

interface IRewardedAdShowListener {
    fun onRewardedShowed(rewardedAd: RewardedAd)

    fun onRewardedClicked(rewardedAd: RewardedAd)

    fun onRewardedClosed(rewardedAd: RewardedAd)

    fun onRewardedFailedShow(rewardedAd: RewardedAd, error: ShowError, message: String)

    fun onUserRewarded(rewardedAd: RewardedAd, reward: IReward)
}
