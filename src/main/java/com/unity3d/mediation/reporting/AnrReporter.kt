/*
 * Turns an unresponsive-app situation into a diagnostics report. collectThreadTracesJson snapshots
 * the live threads into a JSON string. onEvent packs an event type and optional string tags,
 * together with device, game and session details, into a DiagnosticsEvent protobuf and posts its
 * bytes through the TrackingTransport. AnrSendCallback only logs the outcome and closes the
 * response. The class holds no mutable state of its own, so the two methods can be called in any
 * order.
 */
package com.unity3d.mediation.reporting

import android.os.Looper
import com.unity3d.mediation.HostUrlManager
import com.unity3d.mediation.ad.TimeUtils
import com.unity3d.mediation.deviceinfo.DeviceInfoService
import com.unity3d.mediation.gameinfo.GameInfoService
import com.unity3d.mediation.instantiationservice.SessionManager
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.tracking.TrackingTransport
import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents
import com.unity3d.mediation.tracking.v2.proto.EventType
import com.unity3d.mediation.tracking.v2.proto.Platform
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Collaborators are read on every call rather than cached, so the SDK version, game id, session id
 * and host URL reflect their values at send time.
 */
class AnrReporter(

        val reportingEnabled: Boolean,
        val hostUrlManager: HostUrlManager,
        val gameInfoService: GameInfoService,
        val httpClient: TrackingTransport,
        val sessionManager: SessionManager,
        val deviceInfoService: DeviceInfoService
) : EventReporter {

    val platform = Platform.PLATFORM_ANDROID
    val anrDetectedEventType = EventType.EVENT_TYPE_ANR_DETECTED
    val anrReportSentEventType = EventType.EVENT_TYPE_ANR_REPORT_SENT

    /**
     * Builds
     * {"threadList":[{"threadName":"main","priority":5,"state":"RUNNABLE",...,"trace":["frame",...]},...]}.
     * The main thread's entry comes first and carries its full stack, and the remaining entries
     * follow the iteration order of Thread.getAllStackTraces.
     */
    fun collectThreadTracesJson(): String {
        val threadTraceList = ArrayList<ThreadTrace>()
        val mainThread = Looper.getMainLooper().thread
        val mainThreadTrace = ArrayList<String>()
        for (stackTraceElement in mainThread.stackTrace) {
            mainThreadTrace.add(stackTraceElement.toString())
        }
        threadTraceList.add(ThreadTrace(
                threadName = mainThread.name,
                priority = mainThread.priority,
                state = mainThread.state.name,
                isAlive = mainThread.isAlive,
                isDemon = mainThread.isDaemon,
                interrupted = mainThread.isInterrupted,
                mainThreadTrace
        ))

        // Each frame becomes its StackTraceElement.toString() form, such as "a.B.c(B.kt:42)". This
        // helper is applied only to threads that pass the name check below.
        fun getThreadTrace(stackTrace: Array<StackTraceElement>): List<String> {
            val threadTrace = ArrayList<String>()
            for (stackTraceElement in stackTrace) {
                threadTrace.add(stackTraceElement.toString())
            }
            return threadTrace
        }

        // The snapshot is taken once, so threads that start after this call are not listed.
        val allStackTraces = Thread.getAllStackTraces()
        for (thread in allStackTraces) {
            // Stack traces are only kept for the SDK's own threads
            threadTraceList.add(ThreadTrace(
                    threadName = thread.key.name,
                    priority = thread.key.priority,
                    state = thread.key.state.name,
                    isAlive = thread.key.isAlive,
                    isDemon = thread.key.isDaemon,
                    interrupted = thread.key.isInterrupted,
                    if (thread.key.name.contains("unity-mediation-thread")) getThreadTrace(thread.value) else emptyList()
            ))
        }

        val jsonThreadList = JSONObject()
        val arrayThreadArray = JSONArray()
        for (threadTrace in threadTraceList) {
            val jsonObject = JSONObject()
            jsonObject.put("threadName", threadTrace.threadName)
            jsonObject.put("priority", threadTrace.priority)
            jsonObject.put("state", threadTrace.state)
            jsonObject.put("isAlive", threadTrace.isAlive)
            jsonObject.put("isDemon", threadTrace.isDemon)
            jsonObject.put("interrupted", threadTrace.interrupted)

            val jsonArrayTrace = JSONArray()
            // A thread whose frames were dropped still gets an empty "trace" array, so every entry
            // carries the same keys.
            if (threadTrace.trace.isNotEmpty()) {
                for (trace in threadTrace.trace) {
                    jsonArrayTrace.put(trace)
                }
            }
            jsonObject.put("trace", jsonArrayTrace)

            arrayThreadArray.put(jsonObject)
        }
        jsonThreadList.put("threadList", arrayThreadArray)
        return jsonThreadList.toString()
    }

    /**
     * The builder chain runs outside the try below, so an exception while reading device, game or
     * session data reaches the caller. Only build and send failures are caught.
     */
    override fun onEvent(eventType: EventType, data: Map<String, String>?) {
        val eventBuilder = DiagnosticEvents.DiagnosticsEvent.newBuilder()
                .setPlatform(platform)
                .setSdkVersion(deviceInfoService.sdkVersion)
                .setDeviceInfo(deviceInfoService.deviceInfoData.asDiagnosticEventDeviceInfo())
                .setMadeWithUnity(deviceInfoService.isMadeWithUnity)
                .setAppId(gameInfoService.gameId.get() ?: "N/A")
                .setEventType(eventType)
                .setTimestamp(TimeUtils.getCurrentTime())
                .setConfigurationResponseInstanceId("00000000-0000-0000-0000-000000000000")
                .setId(UUID.randomUUID().toString())
                .setSessionId(sessionManager.adsSdkSessionUUID)

        // Null and empty maps both leave the event without string tags.
        if (!data.isNullOrEmpty()) {
            eventBuilder.putAllStringTags(data)
        }

        // When gameHash() returns null, the field keeps its protobuf default.
        gameInfoService.gameHash()?.let { eventBuilder.setGameHash(it) }

        try {
            val event = eventBuilder.build()
            // A missing diagnostics host falls back to the bare path
            httpClient.send(event.toByteArray(), (hostUrlManager.urls[HostUrlManager.UrlType.DIAGNOSTICS] ?: "") +
                    "/api/v2/diagnostic", AnrSendCallback())
        } catch (e: Exception) {
            // The failure is logged and swallowed, so the caller never learns the event was lost.
            Logger.logException("Exception while sending ANR event: ", e)
        }
    }

    class AnrSendCallback : TrackingTransport.SendCallback {
        override fun onFailure(e: Exception) {
            Logger.log("Exception while sending ANR event: " + e.message)
        }

        override fun onResponse(response: Response) {
            Logger.log("Unity Mediation ANR event sent.")
            // Closing the OkHttp response releases its body and connection even though the body is
            // never read.
            response.close()
        }
    }
}
