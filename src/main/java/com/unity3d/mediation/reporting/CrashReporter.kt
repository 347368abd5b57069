/*
 * Reports a Throwable as a crash diagnostics event. onCrash flattens its message and stack frames
 * into two strings, sendCrashEvent turns them into tags, and sendDiagnosticsEvent builds the
 * DiagnosticsEvent protobuf and posts its bytes to the diagnostics endpoint. CrashSendCallback
 * only logs the result, and exceptions on this path are logged rather than rethrown.
 */
package com.unity3d.mediation.reporting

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
import java.util.UUID

/**
 * The class is open and sendDiagnosticsEvent is public, so other event types with their own tags
 * can use the same send path.
 */
open class CrashReporter(
        val hostUrlManager: HostUrlManager,
        val gameInfoService: GameInfoService,
        val httpClient: TrackingTransport,
        val sessionManager: SessionManager,
        val deviceInfoService: DeviceInfoService
) : ThrowableReporter {

    val platform = Platform.PLATFORM_ANDROID
    val crashEventType = EventType.EVENT_TYPE_EXECUTION_CRASH

    override fun onCrash(throwable: Throwable) {
        try {
            // Null and empty messages both become "" here, and the call below turns that into
            // "N/A".
            val message = if (throwable.message.isNullOrEmpty()) "" else throwable.message.toString()
            var stackTrace = ""
            // Each frame gets a trailing newline, so two frames give
            // "a.B.c(B.kt:1)\na.B.d(B.kt:2)\n". A throwable with no frames is sent as "N/A".
            for (stackTraceElement in throwable.stackTrace) {
                stackTrace += stackTraceElement.toString() + "\n"
            }
            sendCrashEvent(if (message.isNullOrEmpty()) "N/A" else message, if (stackTrace.isEmpty()) "N/A" else stackTrace)
        } catch (e: Exception) {
            Logger.logException("Exception while sending Unity Mediation crash report: ", e)
        }
    }

    fun sendCrashEvent(errorMsg: String, stackTrace: String) =
        sendDiagnosticsEvent(crashEventType, mapOf("THROWABLE_MSG" to errorMsg, "THROWABLE_STACK_TRACE" to stackTrace))

    /**
     * Unlike AnrReporter.onEvent, tags are added even when the map is empty, and a missing game id
     * falls back to a fixed placeholder instead of "N/A".
     */
    fun sendDiagnosticsEvent(eventType: EventType, tags: Map<String, String>) {
        val eventBuilder = DiagnosticEvents.DiagnosticsEvent.newBuilder()
                .setPlatform(platform)
                .setSdkVersion(deviceInfoService.sdkVersion)
                .setDeviceInfo(deviceInfoService.deviceInfoData.asDiagnosticEventDeviceInfo())
                .setMadeWithUnity(deviceInfoService.isMadeWithUnity)
                .setAppId(gameInfoService.gameId.get() ?: "00000000-0000-0000-0000-000000000000")
                .setEventType(eventType)
                .setTimestamp(TimeUtils.getCurrentTime())
                .setConfigurationResponseInstanceId("00000000-0000-0000-0000-000000000000")
                .setId(UUID.randomUUID().toString())
                .setSessionId(sessionManager.adsSdkSessionUUID)
                .putAllStringTags(tags)

        gameInfoService.gameHash()?.let { eventBuilder.setGameHash(it) }

        try {
            val event = eventBuilder.build()
            // A missing diagnostics host falls back to the bare path
            httpClient.send(event.toByteArray(), (hostUrlManager.urls[HostUrlManager.UrlType.DIAGNOSTICS] ?: "") +
                    "/api/v2/diagnostic", CrashSendCallback())
        } catch (e: Exception) {
            Logger.logException("Exception while sending Unity Mediation crash report: ", e)
        }
    }

    class CrashSendCallback : TrackingTransport.SendCallback {
        override fun onFailure(e: Exception) {
            Logger.log("Failed to send Unity mediation crash report")
        }

        override fun onResponse(response: Response) {
            Logger.log("Unity Mediation crash report sent.")
            // The response is closed unread so OkHttp can release the connection.
            response.close()
        }
    }
}
