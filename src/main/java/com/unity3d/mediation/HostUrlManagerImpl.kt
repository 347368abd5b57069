package com.unity3d.mediation

import java.util.concurrent.ConcurrentHashMap

/**
 * Backed by ConcurrentHashMap, so a null key or value throws instead of being stored.
 */
class HostUrlManagerImpl : HostUrlManager {
    // Base URL of each host, as the SDK configuration names it
    override val urls: MutableMap<HostUrlManager.UrlType, String> = ConcurrentHashMap()
}
