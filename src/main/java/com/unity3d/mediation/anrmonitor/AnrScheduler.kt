/*
 * Keeps at most one scheduled check, with start and stop synchronized on the instance and the
 * worker thread marked as a daemon.
 */
package com.unity3d.mediation.anrmonitor

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

// Runs the check periodically on a thread of its own
class AnrScheduler {
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "unity-mediation-anr-monitor").apply { isDaemon = true }
    }
    private var task: ScheduledFuture<*>? = null

    @Synchronized
    fun start(intervalMillis: Long, check: Runnable) {
        // A start while a task is scheduled is ignored, so the first interval and check stay in
        // place. The first run also waits one full interval.
        if (task == null) {
            task = executor.scheduleWithFixedDelay(check, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    fun stop() {
        // cancel(false) lets a running check finish, and clearing task lets a later start
        // reschedule.
        task?.cancel(false)
        task = null
    }
}
