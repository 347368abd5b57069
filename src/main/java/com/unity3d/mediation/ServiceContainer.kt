/*
 * Creates and wires the SDK's services once from a Context, handing the same host URL store, game
 * info, tracking transport, session manager and retry manager to many of them. Later configuration
 * calls change these shared objects in place, so every service that holds them sees new host
 * names, game IDs, retry counts and load limits without being rebuilt. The properties are built
 * top to bottom, so each service can only receive services declared above it. setSdkConfiguration
 * also decides whether an ANR monitor is created and tied to the process lifecycle.
 */
package com.unity3d.mediation

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.unity3d.mediation.ad.AdUtils
import com.unity3d.mediation.anrmonitor.AnrDetector
import com.unity3d.mediation.anrmonitor.AnrMonitor
import com.unity3d.mediation.anrmonitor.AnrMonitorConfig
import com.unity3d.mediation.anrmonitor.AnrScheduler
import com.unity3d.mediation.deviceinfo.AndroidDeviceInfo
import com.unity3d.mediation.deviceinfo.DeviceInfoService
import com.unity3d.mediation.executorservice.ReportingExecutorService
import com.unity3d.mediation.gameinfo.GameInfo
import com.unity3d.mediation.instantiationservice.InstantiationServiceClient
import com.unity3d.mediation.instantiationservice.SessionManager
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.reporting.AnrReporter
import com.unity3d.mediation.reporting.CrashReporter
import com.unity3d.mediation.retrymanager.DefaultRetryManager
import com.unity3d.mediation.s2s.DefaultS2SService
import com.unity3d.mediation.s2s.S2SService
import com.unity3d.mediation.tracking.DefaultTrackingClient
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.TrackingEventReporter
import com.unity3d.mediation.tracking.TrackingEventsService
import com.unity3d.mediation.tracking.TrackingHttpClient
import com.unity3d.mediation.tracking.TrackingTransport
import com.unity3d.mediation.utilities.AdvertisingIdProvider
import com.unity3d.mediation.utilities.AdvertisingIdFetcher
import com.unity3d.mediation.waterfallservice.WaterfallLoaderImpl
import java.util.concurrent.ExecutorService

internal class ServiceContainer(context: Context) : ServiceProvider {

    private val hostNameStore = HostUrlManagerImpl()
    private val gameInfo = GameInfo()
    /**
     * The cast requires the application context to be an Application; any other type throws
     * ClassCastException while the container is being built.
     */
    override val deviceStorage: DeviceStorage = DefaultDeviceStorage(context.applicationContext as Application)
    private val trackingService: TrackingTransport = TrackingHttpClient()
    private val retryManager = DefaultRetryManager()
    private val sessionManager = SessionManager()
    override val deviceInfo: DeviceInfoService = AndroidDeviceInfo(context)
    override val reportingService: CrashReporter =
        CrashReporter(hostNameStore, gameInfo, trackingService, sessionManager, deviceInfo)
    /**
     * Built after the crash reporter so that it can be handed that reporter.
     */
    override val executorService: ExecutorService = ReportingExecutorService(8, reportingService)
    override val trackingClient: TrackingClient =
        DefaultTrackingClient(hostNameStore, gameInfo, trackingService, sessionManager, deviceInfo)
    override val trackingEventsService: TrackingEventsService = TrackingEventReporter(
        hostNameStore,
        sessionManager,
        trackingService,
        trackingClient,
        deviceInfo,
        retryManager
    )
    override val s2sService: S2SService = DefaultS2SService(hostNameStore, sessionManager, trackingService, retryManager)
    override val advertisingIdProvider: AdvertisingIdProvider = AdvertisingIdFetcher()
    private val adFactory: InstantiationServiceClient = AdUtils.createInstantiationServiceClient(
        hostNameStore,
        trackingService,
        sessionManager,
        trackingClient,
        false,
        advertisingIdProvider,
        deviceInfo,
    )
    override val consentService: ConsentService = DefaultConsentService(trackingClient)
    private val networkMonitor = NetworkMonitor(context)
    override val adNetworkService: AdNetworkService = DefaultAdNetworkService()
    /**
     * Passing this during construction means that showService, waterfallService and loadLimiter
     * are still unassigned at this point, because they are declared further down.
     */
    override val adService: AdService = DefaultAdService(
        this,
        adFactory,
        consentService,
        trackingEventsService,
        trackingClient,
        networkMonitor,
        adNetworkService,
        executorService,
        reportingService,
        context
    )
    override val showService: ShowService = DefaultShowService(adFactory, trackingEventsService)
    override val waterfallService: WaterfallService =
        DefaultWaterfallService(trackingClient, trackingEventsService, WaterfallLoaderImpl(executorService, trackingClient), adService)
    override val loadLimiter: DefaultLoadLimiter = DefaultLoadLimiter()

    /**
     * Writes into the shared GameInfo, so the reporters and tracking clients built above pick up
     * the new values without being recreated.
     */
    override fun setInitializationConfiguration(configuration: InitializationConfiguration) {
        with(gameInfo) {
            this.gameId.set(configuration.gameId)
            // If the extras have no installation_id key, the map lookup returns null and that null
            // is stored.
            this.installationId.set(configuration.extras["installation_id"])
        }
    }

    /**
     * Host names are overwritten on every call, while a null sdkConfiguration leaves retries, load
     * limits and ANR monitoring as they were.
     */
    override fun setSdkConfiguration(hostNames: Sdk.HostNames, sdkConfiguration: Sdk.InitializationResponse.SdkConfiguration?) {
        with(hostNameStore) {
            urls[HostUrlManager.UrlType.INSTANTIATION] = hostNames.waterfallInstantiationHostname
            urls[HostUrlManager.UrlType.TRACKING] = hostNames.getTrackingHostname()
            urls[HostUrlManager.UrlType.DIAGNOSTICS] = hostNames.getDiagnosticEventHostname()
            urls[HostUrlManager.UrlType.S2S] = hostNames.getS2SHostname()
        }
        // Setting numberOfRetries on the shared retry manager changes it for both the tracking
        // event reporter and the S2S service.
        sdkConfiguration?.let { configuration ->
            retryManager.numberOfRetries = configuration.httpMaxNumRetries.toInt()

            // Unset (zero) limits fall back to 3 attempts within 30 seconds
            val maxAttempts = configuration.maximumLoadAttemptsPerAdUnitIdCount.toInt()
            if (maxAttempts != 0) {
                loadLimiter.maxAttempts.set(maxAttempts)
            } else {
                loadLimiter.maxAttempts.set(3)
            }
            // Same fallback as the attempt count, so a server value of 0L becomes 30000L and
            // 45000L stays 45000L.
            var timeframe = configuration.maximumLoadAttemptsTimeframeInMilliseconds
            if (timeframe == 0L) {
                timeframe = 30000L
            }
            loadLimiter.timeframeMillis.set(timeframe)

            // Monitoring and reporting are separate flags, so a monitor can run while its reporter
            // is built with reporting turned off. Each call that has monitoring on creates a new
            // monitor and adds another observer.
            if (configuration.anrMonitorEnabled) {
                val anrReporting = AnrReporter(
                    configuration.anrReportingEnabled,
                    hostNameStore,
                    gameInfo,
                    trackingService,
                    sessionManager,
                    deviceInfo
                )

                val anrMonitor = AnrMonitor(
                    AnrMonitorConfig(),
                    AnrDetector.Default(),
                    AnrScheduler(),
                    anrReporting
                )

                // Registers the monitor for process lifecycle events first and then reads the
                // current state, so a process that is already in STARTED gets its monitor started
                // right away. Only the exact STARTED state leads to the direct start() call here.
                ProcessLifecycleOwner.get().lifecycle.addObserver(anrMonitor)
                val currentLifecycleState = ProcessLifecycleOwner.get().lifecycle.currentState
                if (currentLifecycleState == Lifecycle.State.STARTED) {
                    anrMonitor.start()
                }
            }
        }
    }

    companion object {
        /**
         * A shared mutable slot typed as the interface. It stays null until some caller assigns
         * it, so every reader must handle null.
         */
        var instance: ServiceProvider? = null
    }
}
