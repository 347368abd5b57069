/*
 * Checks crash and ANR reporting end to end against a mock diagnostics server. It covers crashes
 * handed to the reporting service, crashes thrown by a pool task, and ANR events with and without
 * thread traces. It also checks that an ANR monitor checks only between the process lifecycle's
 * start and stop. The process lifecycle is shared across tests, so the @After step stops it if a
 * test left it started.
 */
package com.unity3d.mediation.reporting

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.unity3d.mediation.GAME_ID
import com.unity3d.mediation.HostUrlManager
import com.unity3d.mediation.HostUrlManagerImpl
import com.unity3d.mediation.anrmonitor.AnrDetector
import com.unity3d.mediation.anrmonitor.AnrMonitor
import com.unity3d.mediation.anrmonitor.AnrMonitorConfig
import com.unity3d.mediation.anrmonitor.AnrScheduler
import com.unity3d.mediation.assertNoMoreRequests
import com.unity3d.mediation.deviceinfo.AndroidDeviceInfo
import com.unity3d.mediation.diagnostics
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.instantiationservice.SessionManager
import com.unity3d.mediation.startContainer
import com.unity3d.mediation.startServer
import com.unity3d.mediation.take
import com.unity3d.mediation.tracking.TrackingHttpClient
import com.unity3d.mediation.tracking.v2.proto.EventType
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

@RunWith(RobolectricTestRunner::class)
class CrashAndAnrTest {
    private val server = startServer()
    /**
     * The cast lets tests send lifecycle events directly.
     */
    private val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @After
    fun stopProcess() {
        // Only a started lifecycle is stopped, so the next test begins with the process stopped
        // and no monitor's scheduler running.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
        server.shutdown()
    }

    @Test
    fun crashReachesDiagnosticsServer() {
        val container = startContainer(server)
        container.reportingService.onCrash(IllegalStateException("boom"))
        // A Throwable with no message and an empty stack trace exercises the fallback tags, which
        // both read N/A.
        container.reportingService.onCrash(Throwable().apply { stackTrace = emptyArray() })

        // The two crashes may arrive in either order, so they are told apart by message rather
        // than by position.
        val events = server.take(2).diagnostics().sortedBy { it.stringTagsMap["THROWABLE_MSG"] }
        val crash = events.first { it.stringTagsMap["THROWABLE_MSG"] == "boom" }
        assertEquals(EventType.EVENT_TYPE_EXECUTION_CRASH, crash.eventType)
        assertTrue(crash.stringTagsMap["THROWABLE_STACK_TRACE"]!!.contains("crashReachesDiagnosticsServer"))
        assertEquals(GAME_ID, crash.appId)
        assertEquals(container.reportingService.sessionManager.adsSdkSessionUUID, crash.sessionId)
        assertEquals(container.deviceInfo.sdkVersion, crash.sdkVersion)
        assertEquals(container.deviceInfo.deviceInfoData.model, crash.deviceInfo.model)
        assertEquals(64, crash.gameHash.length)

        val empty = events.first { it !== crash }
        assertEquals(mapOf("THROWABLE_MSG" to "N/A", "THROWABLE_STACK_TRACE" to "N/A"), empty.stringTagsMap)
    }

    @Test
    fun failingPoolTaskIsReportedAsCrash() {
        val container = startContainer(server)
        val threadName = AtomicReference<String>()
        // submit wraps the lambda in a Future, so the exception reaches the reporter only through
        // afterExecute reading that Future.
        container.executorService.submit {
            threadName.set(Thread.currentThread().name)
            throw IllegalArgumentException("task failed")
        }

        val crash = server.take(1).diagnostics().single()
        assertEquals(EventType.EVENT_TYPE_EXECUTION_CRASH, crash.eventType)
        assertEquals("task failed", crash.stringTagsMap["THROWABLE_MSG"])
        // The thread name confirms that the task ran on one of the pool's own counted threads.
        assertTrue(threadName.get().startsWith("unity-mediation-thread-"))
    }

    @Test
    fun blockedMainThreadIsReportedWithAndWithoutTraces() {
        // The process is started; the main thread answers nothing while this test waits on the server
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Both containers start while the process is already STARTED; only the second enables ANR
        // reporting, so only it sends traces.
        val quiet = startContainer(server) { anrMonitorEnabled = true }
        val reporting = startContainer(server) { anrMonitorEnabled = true; anrReportingEnabled = true }

        // Three events arrive: one ANR-detected event per container and one report-sent event from
        // the reporting container, told apart by session id.
        val events = server.take(3).diagnostics()
        val quietSession = quiet.reportingService.sessionManager.adsSdkSessionUUID
        val reportingSession = reporting.reportingService.sessionManager.adsSdkSessionUUID
        assertEquals(listOf(EventType.EVENT_TYPE_ANR_DETECTED), events.filter { it.sessionId == quietSession }.map { it.eventType })
        val reported = events.filter { it.sessionId == reportingSession }.associateBy { it.eventType }
        assertEquals(setOf(EventType.EVENT_TYPE_ANR_DETECTED, EventType.EVENT_TYPE_ANR_REPORT_SENT), reported.keys)
        val threads = JSONObject(reported.getValue(EventType.EVENT_TYPE_ANR_REPORT_SENT).stringTagsMap["THREAD_TRACES"]!!)
            .getJSONArray("threadList")
        // The first listed thread must be the test's own thread, the one left unanswering while it
        // waits.
        assertEquals(Thread.currentThread().name, threads.getJSONObject(0).getString("threadName"))
        assertTrue(threads.getJSONObject(0).getJSONArray("trace").length() > 0)
    }

    @Test
    fun monitorRunsOnlyWhileProcessIsStarted() {
        val hosts = HostUrlManagerImpl().apply { urls[HostUrlManager.UrlType.DIAGNOSTICS] = server.url("/").toString().removeSuffix("/") }
        val reporter = AnrReporter(false, hosts, GameInfo(), TrackingHttpClient(), SessionManager(),
            AndroidDeviceInfo(RuntimeEnvironment.getApplication()))
        // An interval and threshold of 50 ms each make the first check fire and fail soon after
        // ON_START.
        lifecycle.addObserver(AnrMonitor(AnrMonitorConfig(50, 50), AnrDetector.Default(), AnrScheduler(), reporter))
        // Added while stopped, the monitor sends nothing until ON_START.
        server.assertNoMoreRequests()

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals(EventType.EVENT_TYPE_ANR_DETECTED, server.take(1).diagnostics().single().eventType)

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // Checks begun before the stop may still be waiting out their 50 ms threshold, so the
        // sleep lets them finish before the drain.
        Thread.sleep(300)
        while (server.takeRequest(1, TimeUnit.MILLISECONDS) != null) {
            // drains what the checks under way sent
        }
        // Half a second of silence after the drain shows the scheduler stopped.
        server.assertNoMoreRequests()
    }
}
