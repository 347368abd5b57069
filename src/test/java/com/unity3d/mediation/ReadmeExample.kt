/*
 * Runs the SDK end to end against a local mock server. It configures a service container with its
 * tracking, diagnostics and S2S hosts pointed at the server. It then loads a two-item rewarded
 * waterfall whose first network fails and whose second fills, and replays a full show sequence
 * through the rewarded show wrapper. Finally it prints each request the server received, decoding
 * the body according to its path. It asserts nothing; the printed output is the example.
 */
package com.unity3d.mediation

import android.app.Activity
import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.ad.rewarded.IMediationReward
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError
import com.unity3d.mediation.s2s.S2SRedeemData
import com.unity3d.mediation.tracking.WaterfallData
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents
import com.unity3d.mediation.tracking.v2.proto.LineItemEvent
import com.unity3d.mediation.tracking.v2.proto.S2SRedeemEvent
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent
import com.unity3d.mediation.waterfallservice.AdapterFactory
import com.unity3d.mediation.waterfallservice.LineItemConfig
import com.unity3d.mediation.waterfallservice.WaterfallAdapter
import com.unity3d.mediation.waterfallservice.WaterfallGroup
import com.unity3d.mediation.waterfallservice.WaterfallLoaderImpl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// The README's example: mvn -B test -Dtest=ReadmeExample. A MockWebServer stands for Unity's servers.
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {

    @Test
    fun run() {
        val server = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // Every request gets a default MockResponse, which MockWebServer serves with
                // status 200 and an empty body.
                override fun dispatch(request: RecordedRequest) = MockResponse()
            }
            start()
        }
        // The root URL ends in a slash; removing it keeps joined paths such as /api/v1/redeem from
        // gaining a double slash.
        val url = server.url("/").toString().removeSuffix("/")

        // The SDK's services, configured as initialization would
        val sdk = ServiceContainer(RuntimeEnvironment.getApplication())
        sdk.setInitializationConfiguration(InitializationConfiguration("example-game"))
        // httpMaxNumRetries 1 allows one retry of a tracking send after a failure or an
        // unsuccessful answer, as ServiceContainerTest checks.
        sdk.setSdkConfiguration(
            Sdk.HostNames.newBuilder().setTrackingHostname(url).setDiagnosticEventHostname(url).setS2SHostname(url).build(),
            Sdk.InitializationResponse.SdkConfiguration.newBuilder().setHttpMaxNumRetries(1).build()
        )

        // A waterfall of two line items: the first network has no ad, the second fills
        val adapters = object : AdapterFactory<String> {
            // The adapter ignores its second argument and answers at once: ADMOB reports a load
            // failure, and any other network loads a string naming itself.
            override fun getAdapter(adNetwork: AdNetwork) = WaterfallAdapter { callback, _ ->
                if (adNetwork == AdNetwork.ADMOB) callback.onLoadFailed(AdapterLoadError.AD_NETWORK_ERROR, "no fill")
                else callback.onLoaded("an ad of $adNetwork")
            }

            override fun getFactoryName() = "example adapters"
        }
        // Each line item id is built from its network, giving item-ADMOB and item-UNITY; the show
        // below passes item-UNITY.
        val lineItems = listOf(AdNetwork.ADMOB, AdNetwork.UNITY).map { network ->
            LineItemConfig(LineItemConfig.Builder().apply { lineItemId = "item-$network"; adNetwork = network })
        }
        // The same WaterfallData object is passed as both data arguments of the result listener
        // and again to the show wrapper.
        val request = WaterfallData("request-1", "session-1", "load-1", "waterfall-1", "example-game", "rewarded-unit",
            "instance-1", Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED)
        // Either outcome counts it down, so the wait below ends on success or failure.
        val loaded = CountDownLatch(1)
        val loadListener = object : WaterfallLoadContext.LoadListener {
            override fun onLoaded(ad: Any?, lineItem: LineItemConfig) {
                println("Loaded: $ad (line item ${lineItem.lineItemId})")
                loaded.countDown()
            }

            override fun onLoadFailed(error: LoadError, message: String) {
                println("Load failed: $error $message")
                loaded.countDown()
            }
        }
        val loadContext = WaterfallLoadContext(sdk.trackingEventsService, sdk.trackingClient)
        WaterfallLoaderImpl(sdk.executorService, sdk.trackingClient).loadAsync(
            WaterfallLoadContext.WaterfallResultListener(loadContext, request, request, "placement-1", 0L, null, loadListener),
            adapters, WaterfallGroup("group-1", lineItems), "waterfall-1", "auction-1", "rewarded-unit", null, null
        )
        // The await result is ignored: after ten seconds without an outcome, the example goes on
        // to the show anyway.
        loaded.await(10, TimeUnit.SECONDS)

        // The loaded ad shows: the network reports showed, impression, reward and closed
        val publisher = object : IRewardedAdShowListener {
            override fun onRewardedShowed(rewardedAd: RewardedAd) = println("Publisher: showed")
            override fun onRewardedClicked(rewardedAd: RewardedAd) = println("Publisher: clicked")
            override fun onRewardedClosed(rewardedAd: RewardedAd) = println("Publisher: closed")
            override fun onRewardedFailedShow(rewardedAd: RewardedAd, error: ShowError, message: String) =
                println("Publisher: show failed $error")
            override fun onUserRewarded(rewardedAd: RewardedAd, reward: IReward) =
                println("Publisher: rewarded ${reward.getAmount()} ${reward.getType()}")
        }
        // ImpressionEventPublisher is a singleton with no unsubscribe, so this listener keeps
        // receiving every later impression in the process.
        ImpressionEventPublisher.subscribe { adUnitId, data -> println("Impression of $adUnitId: ${data?.impressionId}") }
        // With S2S data for player-1, the show sends a redeem request, which is printed below as
        // "reward of player-1".
        val show = RewardedShowListenerWrapper(RewardedAd(), RewardedAdShowOptions(S2SRedeemData("player-1")), publisher,
            sdk.trackingEventsService, sdk.trackingClient, sdk.s2sService, "auction-1", AdNetwork.UNITY, "rewarded-unit",
            "example-game", ImpressionData.Builder(), request, true, "item-UNITY", Enums.UsageType.USAGE_TYPE_TRADITIONAL,
            "instance-1", Robolectric.buildActivity(Activity::class.java).setup().get())
        // The calls follow the order of a complete show; the publisher hears showed, rewarded and
        // closed, because onImpression has no publisher callback.
        show.onShowed()
        show.onImpression()
        show.onUserRewarded(object : IMediationReward {
            override fun getType() = "coins"
            override fun getAmount() = "10"
        })
        show.onClosed()

        // What reached the servers
        while (true) {
            // takeRequest returns null after two quiet seconds, which ends the loop; requests
            // arriving after that are not printed.
            val received = server.takeRequest(2, TimeUnit.SECONDS) ?: break
            val body = received.body.readByteArray()
            // Each known path selects the protobuf message its body is parsed as; any other path
            // prints with nothing after the colon.
            val what = when (received.path) {
                "/api/v1/lineitemevent" -> LineItemEvent.parseFrom(body).action
                "/api/v1/waterfallevent" -> WaterfallEvent.parseFrom(body).action
                "/api/v2/diagnostic" -> DiagnosticEvents.DiagnosticsEvent.parseFrom(body).eventType
                "/api/v1/redeem" -> "reward of " + S2SRedeemEvent.parseFrom(body).userId
                else -> ""
            }
            println("Server received ${received.path}: $what")
        }
        server.shutdown()
    }
}
