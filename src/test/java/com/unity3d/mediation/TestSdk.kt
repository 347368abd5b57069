/*
 * Shared helpers for the Robolectric tests. They provide a MockWebServer whose status code a
 * function picks per request, and host names that point the SDK's hosts at that server. They also
 * build a ServiceContainer configured against it. Readers wait for requests and decode protobuf
 * bodies by path.
 */
package com.unity3d.mediation

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents.DiagnosticsEvent
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

// The SDK as the program joins it, with every host on one MockWebServer standing for Unity's servers
internal const val GAME_ID = "game-1"
internal const val DIAGNOSTICS_PATH = "/api/v2/diagnostic"

/**
 * The status is chosen per request, so a test can fail selected paths or attempts; by default
 * every request gets 200.
 */
internal fun startServer(status: (RecordedRequest) -> Int = { 200 }) = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(status(request))
    }
    start()
}

internal fun hostNames(server: MockWebServer): Sdk.HostNames {
    // Dropping the root URL's trailing slash lets appended paths such as /api/v1/redeem join with
    // a single slash.
    val url = server.url("/").toString().removeSuffix("/")
    return Sdk.HostNames.newBuilder().setWaterfallInstantiationHostname(url).setTrackingHostname(url)
        .setDiagnosticEventHostname(url).setS2SHostname(url).build()
}

internal fun startContainer(
    server: MockWebServer,
    configure: Sdk.InitializationResponse.SdkConfiguration.Builder.() -> Unit = {}
) = ServiceContainer(RuntimeEnvironment.getApplication()).apply {
    setInitializationConfiguration(InitializationConfiguration(GAME_ID, mapOf("installation_id" to "installation-1")))
    setSdkConfiguration(hostNames(server), Sdk.InitializationResponse.SdkConfiguration.newBuilder().apply(configure).build())
}

// The next count requests, in the order they arrived
internal fun MockWebServer.take(count: Int): List<RecordedRequest> =
    List(count) { takeRequest(15, TimeUnit.SECONDS) ?: fail("only $it of $count requests arrived") as Nothing }

/**
 * Waits only half a second, so a request arriving later than that goes unnoticed.
 */
internal fun MockWebServer.assertNoMoreRequests() = assertNull(takeRequest(500, TimeUnit.MILLISECONDS))

internal fun <T> List<RecordedRequest>.parsed(path: String, parse: (ByteArray) -> T): List<T> =
    filter { it.path == path }.map { parse(it.body.clone().readByteArray()) }

internal fun List<RecordedRequest>.diagnostics() = parsed(DIAGNOSTICS_PATH, DiagnosticsEvent::parseFrom)
