/*
 * Runs Robolectric tests for device helpers: the advertising-ID fetch through a bound service,
 * view size and visibility tracking driven by layout passes, per-key load-attempt counting, and
 * AdObjectData's format mapping. The advertising-ID tests register or refuse a binding for the
 * identifier intent through ShadowApplication. They then run the fetch on a worker thread while
 * the test thread idles the main looper.
 */
package com.unity3d.mediation.utilities

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.identifier.AdvertisingIdServiceStub
import com.unity3d.mediation.AdObjectData
import com.unity3d.mediation.LoadAttemptCounter
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.tracking.v2.proto.TrackingAdUnitFormat
import com.unity3d.mediation.waterfallservice.AdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DeviceUtilitiesTest {
    private val application = RuntimeEnvironment.getApplication()
    /**
     * Both advertising-ID tests key their shadow setup on this action, so it must match the intent
     * the fetcher binds with.
     */
    private val identifierAction = "com.google.android.gms.ads.identifier.service.START"

    // The service connects on the main thread, so the fetcher waits on its own while the main looper runs
    private fun fetchAdvertisingId(): String? {
        val fetcher = AdvertisingIdFetcher()
        val thread = Thread { fetcher.loadAdvertisingId(application) }.apply { start() }
        // The loop ends only when the worker thread exits. Idling the looper between 10 ms joins
        // lets queued main-thread callbacks run.
        while (thread.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            thread.join(10)
        }
        // Read only after the worker has finished, so the value reflects the completed fetch.
        return fetcher.getAdvertisingId()
    }

    @Test
    fun advertisingIdIsReadFromBoundService() {
        val service = AdvertisingIdServiceStub("ad-id-8")
        // The shadow matches the intent by action and by package, so the package must be set for
        // the binding to reach the service.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            Intent(identifierAction).setPackage("com.google.android.gms"),
            ComponentName("com.google.android.gms", "AdvertisingIdService"), service)

        assertEquals("ad-id-8", fetchAdvertisingId())
        // The service sets limitTracking only when its second transaction reads a nonzero int, so
        // true shows the fetcher made that call with a nonzero value.
        assertTrue(service.limitTracking)
        // Exactly one unbind shows the fetcher released the connection after reading.
        assertEquals(1, shadowOf(application).unboundServiceConnections.size)
    }

    @Test
    fun advertisingIdStaysNullWithoutService() {
        // Makes binding fail, so the fetcher has no service to ask.
        shadowOf(application).declareActionUnbindable(identifierAction)

        assertNull(fetchAdvertisingId())
        // The log message must match this text exactly.
        assertTrue(ShadowLog.getLogs().any { it.msg == "Could not bind to identifier service intent." })
    }

    @Test
    fun viewVisibilityFollowsLayoutUntilTrackingStops() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        // The layout params fix the view at 120 × 80 px, which the tracker should report after
        // layout.
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(120, 80)) })
        val tracker = ViewVisibilityTracker(view).apply { startTracking() }
        // Idling runs the pending layout pass, and the tracker reads size and visibility from it.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(120, 80), listOf(tracker.widthPx.get(), tracker.heightPx.get()))
        assertEquals(ViewVisibilityTracker.Visibility.VISIBLE, tracker.visibility.get())

        (view.parent as FrameLayout).removeView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, 0), listOf(tracker.widthPx.get(), tracker.heightPx.get()))
        assertEquals(ViewVisibilityTracker.Visibility.GONE, tracker.visibility.get())
        assertNull(tracker.bounds.get())

        tracker.stopTracking()
        // stopTracking drops the layout listener, and bounds becomes a value at 0, 0 where it was
        // null before.
        assertNull(tracker.layoutListener)
        assertEquals(listOf(0, 0), listOf(tracker.bounds.get().x, tracker.bounds.get().y))
    }

    @Test
    fun loadAttemptsAreCountedPerKeyUntilCleared() {
        // attemptsByKey maps each key to a pair of attempt count and time in milliseconds.
        val counter = LoadAttemptCounter()
        val before = System.currentTimeMillis()
        counter.recordAttempt("unit-a")
        counter.recordAttempt("unit-a")
        counter.recordAttempt("unit-b")

        assertEquals(2, counter.attemptsByKey.getValue("unit-a").first)
        // The stored time comes from the same clock, so it is no earlier than the time read before
        // the first call.
        assertTrue(counter.attemptsByKey.getValue("unit-a").second >= before)
        assertEquals(1, counter.attemptsByKey.getValue("unit-b").first)
        // Clearing removes only that key; unit-b keeps its entry.
        counter.clearAttempts("unit-a")
        assertEquals(setOf("unit-b"), counter.attemptsByKey.keys)
    }

    @Test
    fun adObjectDataTakesInstantiationFormatOfItsTrackingFormat() {
        // getAdapter throws on every network, so building AdObjectData must not request an
        // adapter.
        val factory = object : AdapterFactory<Any> {
            override fun getAdapter(adNetwork: AdNetwork) = throw IllegalArgumentException()
            override fun getFactoryName() = "none"
        }
        val data = AdObjectData(TrackingAdUnitFormat.AD_UNIT_FORMAT_REWARDED, "game-1", "unit-1", "bundle", emptyMap(), false, null, factory)
        // The tracking REWARDED format maps to the instantiation REWARDED format.
        assertEquals(Enums.AdUnitFormat.AD_UNIT_FORMAT_REWARDED, data.adUnitFormat)
    }
}
