/*
 * Ties a periodic main-thread check to the process lifecycle: onStart hands check to the scheduler
 * at the configured interval, and onStop stops the scheduler. A check that the detector finds
 * unanswered within the threshold reports an ANR-detected event. When the reporter has reporting
 * enabled, it also sends a second event carrying thread traces as JSON.
 */
package com.unity3d.mediation.anrmonitor

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.unity3d.mediation.reporting.AnrReporter

// Checks the main thread while the process is started and reports when it stops answering
class AnrMonitor(
    private val config: AnrMonitorConfig,
    private val detector: AnrDetector,
    private val scheduler: AnrScheduler,
    private val reporter: AnrReporter
) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) = start()

    override fun onStop(owner: LifecycleOwner) = scheduler.stop()

    fun start() = scheduler.start(config.checkIntervalMillis) { check() }

    private fun check() {
        if (detector.isMainThreadResponsive(config.thresholdMillis)) {
            return
        }
        reporter.onEvent(reporter.anrDetectedEventType, null)
        if (reporter.reportingEnabled) {
            reporter.onEvent(reporter.anrReportSentEventType, mapOf("THREAD_TRACES" to reporter.collectThreadTracesJson()))
        }
    }
}
