/*
 * Receives an adapter's rewarded-ad show callbacks and forwards each one to the publisher's
 * listener, posted to the UI thread through the activity. Each callback is also reported through
 * the tracking events service or the tracking client. Failure and close both set the shared
 * rewardedAd state to UNLOADED before the listener runs. Impressions may fill the shared
 * impression data builder. A reward also triggers server-to-server redeem callbacks when the show
 * options carry redeem data.
 */
package com.unity3d.mediation

import android.app.Activity
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationReward
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationRewardedShowListener
import com.unity3d.mediation.mediationadapter.errors.AdapterShowError
import com.unity3d.mediation.s2s.S2SService
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingEventsService
import com.unity3d.mediation.tracking.WaterfallData
import com.unity3d.mediation.tracking.v2.proto.TrackingAdUnitFormat
import java.util.Date
import java.util.UUID

/**
 * The tracking events calls get the instanceId passed to the constructor, while the tracking
 * client and S2S calls use adObjectData.instanceId instead.
 */
@Suppress("TooManyFunctions")
internal class RewardedShowListenerWrapper(
    private val rewardedAd: RewardedAd,
    private val showOptions: RewardedAdShowOptions?,
    private val showListener: IRewardedAdShowListener,
    private val trackingEvents: TrackingEventsService,
    private val trackingCallbacks: TrackingClient,
    private val s2sService: S2SService,
    private val waterfallId: String,
    private val adNetwork: AdNetwork,
    private val adUnitId: String,
    private val appId: String,
    private val impressionDataBuilder: ImpressionData.Builder,
    private val adObjectData: WaterfallData,
    private val shouldPublishImpression: Boolean,
    private val lineItemId: String,
    private val usageType: Enums.UsageType,
    private val instanceId: String,
    private val activity: Activity
) : IMediationRewardedShowListener {
    /**
     * Order here is the tracking event, then the reward event with the adapter's reward type and
     * amount, then the optional S2S redeem, and only then the listener, posted to the UI thread.
     */
    override fun onUserRewarded(mediationReward: IMediationReward) {
        trackingEvents.trackRewarded(
            waterfallId,
            adNetwork,
            adObjectData,
            appId,
            adUnitId,
            lineItemId,
            usageType,
            instanceId,
            1
        )
        trackingCallbacks.sendRewardEvent(
            appId,
            adUnitId,
            adObjectData.instanceId,
            adNetwork,
            mediationReward.type,
            mediationReward.amount
        )

        // When showOptions is null or has no redeem data, no S2S callback is sent. Both the
        // waterfall id from adObjectData and the one given to the constructor are passed.
        showOptions?.s2SRedeemData?.let {
            s2sService.sendRedeemCallbacks(
                it,
                appId,
                adUnitId,
                adObjectData.waterfallId,
                waterfallId,
                adNetwork,
                adObjectData.instanceId
            )
        }

        // Adapts the adapter reward to the public IReward; each getter reads the adapter reward
        // again when called.
        activity.runOnUiThread { notifyUserRewarded(object : IReward {
            override fun getType(): String {
                return mediationReward.type
            }

            override fun getAmount(): String {
                return mediationReward.amount
            }
        }) }
    }

    /**
     * The state is set right away, while the listener runs later on the UI thread, so the listener
     * already sees UNLOADED. This failure goes to the tracking client with the rewarded format,
     * not to the tracking events service.
     */
    override fun onShowFailed(error: AdapterShowError, message: String) {
        rewardedAd.state.set(AdState.UNLOADED)
        activity.runOnUiThread { notifyShowFailed(error, message) }
        trackingCallbacks.sendShowFailedEvent(
            appId,
            TrackingAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
            adUnitId,
            adObjectData.instanceId,
            waterfallId,
            adNetwork,
            usageType,
            error,
            message
        )
    }

    override fun onImpression() {
        // When publishing is on, a new random impression id and the current epoch-millisecond time
        // are written to the shared builder. The builder is read only when the posted runnable
        // calls build(); when publishing is off, the impression is published with null data.
        val uiRunnable = when (shouldPublishImpression) {
            true -> {
                impressionDataBuilder.impressionId = UUID.randomUUID().toString()
                impressionDataBuilder.timestamp = Date().time.toString()
                Runnable { publishImpressionWithData() }
            }
            false -> Runnable { publishImpressionWithoutData() }
        }
        activity.runOnUiThread(uiRunnable)

        trackingEvents.trackImpression(
            waterfallId,
            adNetwork,
            adObjectData,
            appId,
            adUnitId,
            lineItemId,
            usageType,
            instanceId,
            1
        )
    }

    override fun onClosed() {
        // As with a failed show, the ad is marked UNLOADED before the close is passed to the
        // listener.
        rewardedAd.state.set(AdState.UNLOADED)
        activity.runOnUiThread { notifyClosed() }
        trackingEvents.trackClosed(
            waterfallId,
            adNetwork,
            adObjectData,
            appId,
            adUnitId,
            lineItemId,
            usageType,
            instanceId,
            1
        )
    }

    override fun onShowed() {
        activity.runOnUiThread { notifyShowed() }
        trackingEvents.trackShowed(
            waterfallId,
            adNetwork,
            adObjectData,
            appId,
            adUnitId,
            lineItemId,
            usageType,
            instanceId,
            1
        )
    }

    override fun onClicked() {
        activity.runOnUiThread { notifyClicked() }
        trackingEvents.trackClicked(
            waterfallId,
            adNetwork,
            adObjectData,
            appId,
            adUnitId,
            lineItemId,
            usageType,
            instanceId,
            1
        )
    }

    private fun notifyShowed() = showListener.onRewardedShowed(rewardedAd)

    private fun publishImpressionWithoutData() =
        ImpressionEventPublisher.publish(adUnitId, null)

    private fun publishImpressionWithData() =
        ImpressionEventPublisher.publish(adUnitId, impressionDataBuilder.build())

    private fun notifyClicked() = showListener.onRewardedClicked(rewardedAd)

    private fun notifyClosed() = showListener.onRewardedClosed(rewardedAd)

    /**
     * Converts the adapter error into the public ShowError before handing it to the listener.
     */
    private fun notifyShowFailed(error: AdapterShowError, message: String) =
        showListener.onRewardedFailedShow(rewardedAd, ShowError.asShowError(error), message)

    private fun notifyUserRewarded(reward: IReward) =
        showListener.onUserRewarded(rewardedAd, reward)
}
