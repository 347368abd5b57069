/*
 * Checks that the tracking reporter posts each event kind as a protobuf body to its own endpoint
 * on a local HTTP server, and that the HTTP client handles failing answers and bad URLs. Each test
 * starts a server, builds the container against it, fires calls and then takes a fixed number of
 * received requests. `parsed` selects requests by path and decodes them, so the order of arrival
 * across endpoints is never assumed. Retries are checked by counting attempts together with the
 * diagnostics reports each failure sends.
 */
package com.unity3d.mediation.tracking

import com.unity3d.mediation.assertNoMoreRequests
import com.unity3d.mediation.diagnostics
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.parsed
import com.unity3d.mediation.startContainer
import com.unity3d.mediation.startServer
import com.unity3d.mediation.take
import com.unity3d.mediation.tracking.v2.proto.AdUnitAction
import com.unity3d.mediation.tracking.v2.proto.AdUnitEvent
import com.unity3d.mediation.tracking.v2.proto.EventType
import com.unity3d.mediation.tracking.v2.proto.InitializationAction
import com.unity3d.mediation.tracking.v2.proto.InitializationEvent
import com.unity3d.mediation.tracking.v2.proto.LineItemAction
import com.unity3d.mediation.tracking.v2.proto.LineItemEvent
import com.unity3d.mediation.tracking.v2.proto.UsageType
import com.unity3d.mediation.tracking.v2.proto.WaterfallAction
import com.unity3d.mediation.tracking.v2.proto.WaterfallEvent
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TrackingEventsTest {
    private val request = WaterfallData("request-1", "session-1", "load-1", "waterfall-1", "game-1", "unit-1", "instance-1",
        Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED)

    @Test
    fun eventsOfEachKindReachTheTrackingServer() {
        val server = startServer()
        val container = startContainer(server)
        val reporter = container.trackingEventsService as TrackingEventReporter
        reporter.reportLineItemRequested("game-1", AdNetwork.ADMOB, request, "auction-1", "unit-1", "placement-1",
            Enums.UsageType.USAGE_TYPE_TRADITIONAL, "2026-01-01T00:00:00Z", 2)
        reporter.reportWaterfallRequested(request, "game-1", "unit-1", "auction-1", null, 1)
        reporter.reportInitializeCalled("game-1", null)
        reporter.reportAdUnitLoadCalled("game-1", "unit-1", "auction-1", null)

        // Each of the four reporter calls sends exactly one request, so taking four collects them
        // all; each endpoint is then expected to hold a single event.
        val requests = server.take(4)
        val lineItem = requests.parsed("/api/v1/lineitemevent", LineItemEvent::parseFrom).single()
        assertEquals(LineItemAction.LINE_ITEM_ACTION_AD_REQUESTED, lineItem.action)
        assertEquals(UsageType.USAGE_TYPE_TRADITIONAL, lineItem.usageType)
        assertEquals(listOf("ADMOB", "request-1", "session-1", "load-1", "waterfall-1", "placement-1", "2026-01-01T00:00:00Z"),
            listOf(lineItem.adNetworkId, lineItem.requestId, lineItem.sessionId, lineItem.loadId, lineItem.waterfallId,
                lineItem.placementId, lineItem.requestInitiationTime))
        // The instance id is compared with the session manager's value rather than a literal, so
        // it does not depend on the WaterfallData argument.
        assertEquals(reporter.sessionManager.instanceId, lineItem.instanceId)
        assertEquals(container.deviceInfo.deviceId, lineItem.deviceId)
        // The adCapacity of 2 is the last argument passed to reportLineItemRequested.
        assertEquals(2, lineItem.adCapacity)

        val waterfall = requests.parsed("/api/v1/waterfallevent", WaterfallEvent::parseFrom).single()
        assertEquals(WaterfallAction.WATERFALL_ACTION_AD_REQUESTED, waterfall.action)
        assertEquals(listOf("auction-1", "request-1", "unit-1"), listOf(waterfall.auctionId, waterfall.requestId, waterfall.adUnitId))
        assertEquals(reporter.sessionManager.instanceId, waterfall.instanceId)

        val initialization = requests.parsed("/api/v1/initializationevent", InitializationEvent::parseFrom).single()
        assertEquals(InitializationAction.INITIALIZATION_ACTION_INITIALIZE_CALLED, initialization.action)
        assertEquals("game-1", initialization.appId)

        val adUnit = requests.parsed("/api/v1/adunitevent", AdUnitEvent::parseFrom).single()
        assertEquals(AdUnitAction.AD_UNIT_ACTION_LOAD_CALLED, adUnit.action)
        assertEquals("unit-1", adUnit.adUnitId)
        // The test does not supply the timestamp, so only its presence is checked.
        assertTrue(adUnit.metadata.timestamp.isNotEmpty())
        server.shutdown()
    }

    @Test
    fun unsuccessfulAnswersAreRetriedAndEachFailureIsReported() {
        // The lambda maps each request path to a status code. Only the initialization endpoint
        // answers 500, so the diagnostics reports of its failures are accepted with 200.
        val server = startServer { if (it.path == "/api/v1/initializationevent") 500 else 200 }
        // With httpMaxNumRetries = 2 the event is sent 1 + 2 = 3 times, and each failure adds one
        // diagnostics request: six in all.
        val container = startContainer(server) { httpMaxNumRetries = 2 }
        container.trackingEventsService.reportInitializeCalled("game-1", null)

        // Three attempts, each answered 500 and reported to diagnostics, then no more
        val requests = server.take(6)
        assertEquals(3, requests.count { it.path == "/api/v1/initializationevent" })
        val failures = requests.diagnostics()
        assertEquals(3, failures.size)
        for (failure in failures) {
            assertEquals(EventType.EVENT_TYPE_TRACKING_FAILURE, failure.eventType)
            // The URL tag holds the full server URL of the failing endpoint, not just its path.
            assertEquals(server.url("/api/v1/initializationevent").toString(), failure.stringTagsMap["URL"])
            assertEquals("500", failure.stringTagsMap["STATUS_CODE"])
        }
        // Confirms no fourth attempt follows the last permitted retry.
        server.assertNoMoreRequests()
        server.shutdown()
    }

    @Test
    fun transportErrorPaths() {
        val server = startServer()
        val client = TrackingHttpClient()
        val failures = LinkedBlockingQueue<Exception>()
        // The callback collects failures in a blocking queue so the test can wait for delivery
        // from the client's thread. onResponse closes the body so the connection is released.
        val callback = object : TrackingTransport.SendCallback {
            override fun onFailure(e: Exception) {
                failures.add(e)
            }

            override fun onResponse(response: Response) = response.close()
        }

        // An empty URL is not thrown to the caller but reaches onFailure as
        // IllegalArgumentException. poll returns null after 5 s, which fails the type check.
        client.send(byteArrayOf(1), "", callback)
        assertTrue(failures.poll(5, TimeUnit.SECONDS) is IllegalArgumentException)
        client.send(byteArrayOf(1), "not a url", callback)
        assertTrue(failures.poll(5, TimeUnit.SECONDS) is IllegalArgumentException)
        // Neither malformed URL produced a request on the server.
        assertEquals(0, server.requestCount)

        // The blocking send returns null for an unusable URL instead of throwing.
        assertNull(client.sendBlocking(byteArrayOf(1), "", 1, 1000))
        // use closes the response after its status is checked.
        client.sendBlocking(byteArrayOf(7), server.url("/blocking").toString(), 1, 5000).use { assertEquals(200, it.code) }
        val received = server.takeRequest()
        assertEquals("/blocking", received.path)
        // The body bytes arrive unchanged, here the single byte 7.
        assertEquals(listOf<Byte>(7), received.body.readByteArray().toList())
        server.shutdown()
    }
}
