/*
 * Checks how the rewarded show wrapper relays an ad network's show callbacks. They go to the
 * publisher's listener, to ImpressionEventPublisher, to tracking and diagnostics, and to the S2S
 * redeem endpoint. JUnit creates the class anew for each test, so each test has its own server,
 * container and ad. Each test drives one callback sequence and then counts and decodes what
 * arrived.
 */
package com.unity3d.mediation

import android.app.Activity
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationReward
import com.unity3d.mediation.mediationadapter.errors.AdapterShowError
import com.unity3d.mediation.s2s.S2SRedeemData
import com.unity3d.mediation.tracking.WaterfallData
import com.unity3d.mediation.tracking.v2.proto.EventType
import com.unity3d.mediation.tracking.v2.proto.LineItemAction
import com.unity3d.mediation.tracking.v2.proto.LineItemEvent
import com.unity3d.mediation.tracking.v2.proto.S2SRedeemEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedShowTest {
    private val server = startServer()
    private val container = startContainer(server)
    private val rewardedAd = RewardedAd()
    /**
     * Records each publisher callback as a string in call order, so whole sequences can be
     * compared.
     */
    private val heard = mutableListOf<String>()
    private val impressions = mutableListOf<ImpressionData?>()

    private val publisherListener = object : IRewardedAdShowListener {
        override fun onRewardedShowed(rewardedAd: RewardedAd) { heard.add("showed") }
        override fun onRewardedClicked(rewardedAd: RewardedAd) { heard.add("clicked") }
        override fun onRewardedClosed(rewardedAd: RewardedAd) { heard.add("closed") }
        override fun onRewardedFailedShow(rewardedAd: RewardedAd, error: ShowError, message: String) { heard.add("failed $error $message") }
        override fun onUserRewarded(rewardedAd: RewardedAd, reward: IReward) { heard.add("rewarded ${reward.getAmount()} ${reward.getType()}") }
    }

    private val reward = object : IMediationReward {
        override fun getType() = "coins"
        override fun getAmount() = "10"
    }

    /**
     * shouldPublishImpression decides whether onImpression hands real impression data or null to
     * ImpressionEventPublisher, as the two tests show.
     */
    private fun relay(showOptions: RewardedAdShowOptions?, shouldPublishImpression: Boolean): RewardedShowListenerWrapper {
        // The publisher keeps listeners from earlier tests, each adding to its own instance's
        // list; the unit-6 filter keeps other ad units out of this one.
        ImpressionEventPublisher.subscribe { adUnitId, data -> if (adUnitId == "unit-6") impressions.add(data) }
        val data = WaterfallData("request-6", "session-6", "load-6", "waterfall-6", GAME_ID, "unit-6", "instance-6",
            Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED)
        return RewardedShowListenerWrapper(rewardedAd, showOptions, publisherListener, container.trackingEventsService,
            container.trackingClient, container.s2sService, "auction-6", AdNetwork.UNITY, "unit-6", GAME_ID, ImpressionData.Builder(),
            data, shouldPublishImpression, "line-item-6", Enums.UsageType.USAGE_TYPE_TRADITIONAL, "instance-6",
            Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @Test
    fun showSequenceReachesPublisherTrackingRewardsAndS2S() {
        val wrapper = relay(RewardedAdShowOptions(S2SRedeemData("user-6", "custom")), true)
        wrapper.onShowed()
        wrapper.onImpression()
        wrapper.onUserRewarded(reward)
        wrapper.onClosed()

        // onImpression has no publisher callback, so four wrapper calls produce three entries.
        assertEquals(listOf("showed", "rewarded 10 coins", "closed"), heard)
        assertNotNull(impressions.single()!!.impressionId)
        assertNotNull(impressions.single()!!.timestamp)
        // Closing the show returns the ad to UNLOADED.
        assertEquals(AdState.UNLOADED, rewardedAd.state.get())

        // Six requests: four line-item events, one reward diagnostic and one redeem; arrival order
        // is not assumed, hence the set comparisons.
        val requests = server.take(6)
        assertEquals(setOf(LineItemAction.LINE_ITEM_ACTION_AD_SHOWN, LineItemAction.LINE_ITEM_ACTION_IMPRESSION,
            LineItemAction.LINE_ITEM_ACTION_REWARD_CALLBACK, LineItemAction.LINE_ITEM_ACTION_COMPLETE),
            requests.parsed("/api/v1/lineitemevent", LineItemEvent::parseFrom).map { it.action }.toSet())
        val rewardEvent = requests.diagnostics().single()
        assertEquals(EventType.EVENT_TYPE_REWARD, rewardEvent.eventType)
        // Diagnostic tags are strings, so the amount compares as "10".
        assertEquals("10", rewardEvent.stringTagsMap["REWARD_AMOUNT"])
        val redeem = requests.parsed("/api/v1/redeem", S2SRedeemEvent::parseFrom).single()
        // adNetworkId holds the name of AdNetwork.UNITY, as DefaultS2SService sets it.
        assertEquals(listOf("user-6", "custom", "unit-6", "UNITY"), listOf(redeem.userId, redeem.customData, redeem.adUnitId, redeem.adNetworkId))
        server.shutdown()
    }

    @Test
    fun failedShowWithoutS2SData() {
        // No options means no S2S data, and false makes the impression publish null.
        val wrapper = relay(null, false)
        wrapper.onImpression()
        wrapper.onUserRewarded(reward)
        wrapper.onShowFailed(AdapterShowError.AD_NETWORK_ERROR, "network down")

        // onShowFailed reaches the publisher even after a reward; without onShowed, the list
        // starts at the reward.
        assertEquals(listOf("rewarded 10 coins", "failed AD_NETWORK_ERROR network down"), heard)
        assertNull(impressions.single())
        assertEquals(AdState.UNLOADED, rewardedAd.state.get())
        // Four requests are expected, among them reward and show-failed diagnostics; the empty
        // check that follows confirms that no redeem request is sent without S2S data.
        val requests = server.take(4)
        assertEquals(setOf(EventType.EVENT_TYPE_REWARD, EventType.EVENT_TYPE_SHOW_FAILED), requests.diagnostics().map { it.eventType }.toSet())
        server.assertNoMoreRequests()
        server.shutdown()
    }
}
