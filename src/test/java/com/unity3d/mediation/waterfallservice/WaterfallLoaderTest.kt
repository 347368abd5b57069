/*
 * Tests that the waterfall loader tries a group's line items in order against a fake adapter
 * factory. It stops at the first fill, or reports NO_FILL once every item has failed, timed out or
 * lacked an adapter. The load listener writes each outcome as a string into a queue that the tests
 * poll. triedNetworks records which adapters actually ran. The tracking and diagnostics requests
 * the run sends are then taken from the local server and counted by action, event type and error
 * tag.
 */
package com.unity3d.mediation.waterfallservice

import com.unity3d.mediation.GAME_ID
import com.unity3d.mediation.WaterfallLoadContext
import com.unity3d.mediation.diagnostics
import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.errors.AdapterLoadError
import com.unity3d.mediation.parsed
import com.unity3d.mediation.startContainer
import com.unity3d.mediation.startServer
import com.unity3d.mediation.take
import com.unity3d.mediation.tracking.WaterfallData
import com.unity3d.mediation.tracking.v2.proto.EventType
import com.unity3d.mediation.tracking.v2.proto.LineItemAction
import com.unity3d.mediation.tracking.v2.proto.LineItemEvent
import com.unity3d.mediation.tracking.v2.proto.WaterfallAction
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WaterfallLoaderTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh server,
     * container, queue and list.
     */
    private val server = startServer()
    private val container = startContainer(server)
    private val outcomes = LinkedBlockingQueue<String>()
    /**
     * Filled only from inside an adapter's load, so networks whose adapter could not be created or
     * was never started do not appear.
     */
    private val triedNetworks = mutableListOf<AdNetwork>()

    // Stands for the ad networks' adapters: ADMOB fails, UNITY fills, APPLOVIN never answers, UNKNOWN has no adapter
    private val adapterFactory = object : AdapterFactory<String> {
        override fun getAdapter(adNetwork: AdNetwork): WaterfallAdapter {
            // require throws IllegalArgumentException, so for UNKNOWN the loader never gets an
            // adapter to call.
            require(adNetwork != AdNetwork.UNKNOWN) { "no adapter for $adNetwork" }
            return WaterfallAdapter { callback, values ->
                triedNetworks.add(adNetwork)
                when (adNetwork) {
                    AdNetwork.ADMOB -> callback.onLoadFailed(AdapterLoadError.AD_NETWORK_ERROR, "no ad")
                    // The ad text includes the line item's placement value, which lineItem sets to
                    // its id, giving "ad of item-2".
                    AdNetwork.UNITY -> callback.onLoaded("ad of " + values["placement"])
                    else -> Unit
                }
            }
        }

        override fun getFactoryName() = "test adapters"
    }

    /**
     * Each line item's placement value is its own id, and the default timeout is 2000 ms.
     */
    private fun lineItem(id: String, network: AdNetwork, timeoutMillis: Long = 2000) = LineItemConfig(LineItemConfig.Builder().apply {
        lineItemId = id
        adNetwork = network
        values = mapOf("placement" to id)
        usageType = Enums.UsageType.USAGE_TYPE_TRADITIONAL
        this.timeoutMillis = timeoutMillis
    })

    private fun load(vararg lineItems: LineItemConfig) {
        val data = WaterfallData("request-1", "session-1", "load-1", "waterfall-1", GAME_ID, "unit-1", "instance-1",
            Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED)
        // The listener turns the final result into one outcome string: "loaded <ad> from <id>" or
        // "<error>: <message>".
        val listener = WaterfallLoadContext.WaterfallResultListener(
            WaterfallLoadContext(container.trackingEventsService, container.trackingClient), data, data, "placement-1", 0L, null,
            object : WaterfallLoadContext.LoadListener {
                override fun onLoaded(ad: Any?, lineItem: LineItemConfig) {
                    outcomes.add("loaded $ad from ${lineItem.lineItemId}")
                }

                override fun onLoadFailed(error: LoadError, message: String) {
                    outcomes.add("$error: $message")
                }
            })
        // The load runs on the container's executor and returns at once, so the tests wait on the
        // outcomes queue.
        WaterfallLoaderImpl(container.executorService, container.trackingClient).loadAsync(listener, adapterFactory,
            WaterfallGroup("group-1", lineItems.toList()), "waterfall-1", "auction-1", "unit-1", null, null)
    }

    @Test
    fun fillsOnSecondItemAfterFailingFirst() {
        load(lineItem("item-1", AdNetwork.ADMOB), lineItem("item-2", AdNetwork.UNITY), lineItem("item-3", AdNetwork.UNITY))

        // item-2 fills, so item-3 is never tried, as the next assertion shows.
        assertEquals("loaded ad of item-2 from item-2", outcomes.poll(10, TimeUnit.SECONDS))
        assertEquals(listOf(AdNetwork.ADMOB, AdNetwork.UNITY), triedNetworks)
        // Two requested and one failed and one received line item; group started, item failed, group filled
        val requests = server.take(7)
        assertEquals(mapOf(LineItemAction.LINE_ITEM_ACTION_AD_REQUESTED to 2, LineItemAction.LINE_ITEM_ACTION_AD_REQUEST_FAILED to 1,
            LineItemAction.LINE_ITEM_ACTION_AD_RECEIVED to 1),
            requests.parsed("/api/v1/lineitemevent", LineItemEvent::parseFrom).groupingBy { it.action }.eachCount())
        val diagnostics = requests.diagnostics().associateBy { it.eventType }
        assertEquals(setOf(EventType.EVENT_TYPE_GROUP_LOAD_STARTED, EventType.EVENT_TYPE_LINE_ITEM_LOAD_FAILED,
            EventType.EVENT_TYPE_GROUP_LOAD_FILLED), diagnostics.keys)
        // LINE_ITEMS_TRIED counts the failed and the filled items: 2.
        assertEquals("2", diagnostics.getValue(EventType.EVENT_TYPE_GROUP_LOAD_FILLED).stringTagsMap["LINE_ITEMS_TRIED"])
        assertEquals("AD_NETWORK_ERROR", diagnostics.getValue(EventType.EVENT_TYPE_LINE_ITEM_LOAD_FAILED).stringTagsMap["ERROR_TYPE"])
    }

    @Test
    fun noFillWhenItemsTimeOutOrHaveNoAdapter() {
        // "slow" never answers within its 200 ms, "missing" has no adapter, and "negative" has a
        // timeout of -1.
        load(lineItem("slow", AdNetwork.APPLOVIN, 200), lineItem("missing", AdNetwork.UNKNOWN), lineItem("negative", AdNetwork.UNITY, -1))

        assertEquals("NO_FILL: No line item filled!", outcomes.poll(10, TimeUnit.SECONDS))
        // Only APPLOVIN's adapter ran; the UNITY item with a -1 timeout was never invoked.
        assertEquals(listOf(AdNetwork.APPLOVIN), triedNetworks)
        // Fourteen requests cover the line-item, waterfall and diagnostics endpoints together for
        // this run.
        val requests = server.take(14)
        val lineItems = requests.parsed("/api/v1/lineitemevent", LineItemEvent::parseFrom).groupingBy { it.action }.eachCount()
        assertEquals(mapOf(LineItemAction.LINE_ITEM_ACTION_AD_REQUESTED to 3, LineItemAction.LINE_ITEM_ACTION_AD_REQUEST_FAILED to 3), lineItems)
        assertEquals(WaterfallAction.WATERFALL_ACTION_AD_REQUEST_FAILED,
            requests.parsed("/api/v1/waterfallevent", WaterfallEvent::parseFrom).single().action)
        val diagnostics = requests.diagnostics()
        // Sorted so the check does not depend on the order in which failures were reported.
        assertEquals(listOf("ADAPTER_NOT_FOUND", "WATERFALL_LOAD_TIMEOUT", "WATERFALL_LOAD_TIMEOUT"),
            diagnostics.filter { it.eventType == EventType.EVENT_TYPE_LINE_ITEM_LOAD_FAILED }.map { it.stringTagsMap.getValue("ERROR_TYPE") }.sorted())
        val noFill = diagnostics.single { it.eventType == EventType.EVENT_TYPE_WATERFALL_LOAD_FAILED }
        // Only the ERROR and REQUEST_ID tags are compared; any other tags are ignored.
        assertEquals(mapOf("ERROR" to "NO_FILL", "REQUEST_ID" to "request-1"), noFill.stringTagsMap.filterKeys { it == "ERROR" || it == "REQUEST_ID" })
        assertEquals(2, diagnostics.count { it.eventType == EventType.EVENT_TYPE_ADAPTER_CREATION_FAILED })
    }
}
