/*
 * Checks that a service container applies its configurations. Without SDK values, the load limits
 * take their defaults. A failed tracking send is retried and the failure is reported as a
 * diagnostic. A second SDK configuration replaces the load limits.
 */
package com.unity3d.mediation

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.tracking.v2.proto.EventType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class ServiceContainerTest {

    @Test
    fun appliesInitializationAndSdkConfiguration() {
        // The first tracking attempt fails, the retry succeeds
        val attempts = AtomicInteger()
        // Only the first adunitevent request gets 500; every other request, diagnostics included,
        // gets 200.
        val server = startServer { if (it.path == "/api/v1/adunitevent" && attempts.incrementAndGet() == 1) 500 else 200 }
        val container = startContainer(server) { httpMaxNumRetries = 1 }

        // Three attempts per 30000 ms are the limiter's values when the configuration leaves the
        // limits unset.
        assertEquals(3, container.loadLimiter.maxAttempts.get())
        assertEquals(30000L, container.loadLimiter.timeframeMillis.get())

        container.trackingEventsService.reportAdUnitShowCalled(GAME_ID, "unit-1", "auction-1", null)
        // Three requests: the failing attempt, its retry, and one tracking-failure diagnostic for
        // the 500.
        val requests = server.take(3)
        assertEquals(2, requests.count { it.path == "/api/v1/adunitevent" })
        val failure = requests.diagnostics().single()
        assertEquals(EventType.EVENT_TYPE_TRACKING_FAILURE, failure.eventType)
        assertEquals(GAME_ID, failure.appId)
        assertTrue(failure.gameHash.isNotEmpty())
        server.assertNoMoreRequests()

        val limits = Sdk.InitializationResponse.SdkConfiguration.newBuilder()
            .setMaximumLoadAttemptsPerAdUnitIdCount(5).setMaximumLoadAttemptsTimeframeInMilliseconds(1000L).build()
        container.setSdkConfiguration(hostNames(server), limits)
        assertEquals(5, container.loadLimiter.maxAttempts.get())
        assertEquals(1000L, container.loadLimiter.timeframeMillis.get())
        server.shutdown()
    }
}
