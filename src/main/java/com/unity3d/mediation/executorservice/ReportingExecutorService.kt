package com.unity3d.mediation.executorservice

import com.unity3d.mediation.reporting.ThrowableReporter
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

// A fixed pool of the SDK's own threads that hands what a task throws to the reporter
class ReportingExecutorService(threads: Int, private val throwableReporter: ThrowableReporter) : ThreadPoolExecutor(
    threads, threads, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), ThreadCounter()
) {
    private class ThreadCounter : java.util.concurrent.ThreadFactory {
        private val count = AtomicInteger()

        override fun newThread(runnable: Runnable) = Thread(runnable, "unity-mediation-thread-${count.incrementAndGet()}")
    }

    override fun afterExecute(runnable: Runnable?, throwable: Throwable?) {
        super.afterExecute(runnable, throwable)
        var thrown = throwable
        // A submitted task keeps what it threw inside its Future
        if (thrown == null && runnable is Future<*> && runnable.isDone && !runnable.isCancelled) {
            try {
                runnable.get()
            } catch (e: ExecutionException) {
                thrown = e.cause
            }
        }
        thrown?.let { throwableReporter.onCrash(it) }
    }
}
