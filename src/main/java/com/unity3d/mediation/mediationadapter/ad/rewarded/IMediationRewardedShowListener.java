package com.unity3d.mediation.mediationadapter.ad.rewarded;

import com.unity3d.mediation.mediationadapter.errors.AdapterShowError;

/**
 * What an ad network's rewarded ad reports while it shows.
 */
public interface IMediationRewardedShowListener {
    void onShowed();

    void onClicked();

    void onImpression();

    void onClosed();

    void onShowFailed(AdapterShowError error, String message);

    void onUserRewarded(IMediationReward reward);
}
