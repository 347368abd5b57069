package com.unity3d.mediation.anrmonitor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

interface AnrDetector {
    fun isMainThreadResponsive(thresholdMillis: Long): Boolean

    // The main thread answers when its looper runs a posted task within the threshold
    class Default : AnrDetector {
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun isMainThreadResponsive(thresholdMillis: Long): Boolean {
            val answered = CountDownLatch(1)
            mainHandler.post { answered.countDown() }
            return answered.await(thresholdMillis, TimeUnit.MILLISECONDS)
        }
    }
}
