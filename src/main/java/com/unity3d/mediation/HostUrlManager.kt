/*
 * Maps each host type to a base URL; callers append request paths to it.
 */
package com.unity3d.mediation

interface HostUrlManager {
    val urls: MutableMap<UrlType, String>

    enum class UrlType {
        INSTANTIATION,
        TRACKING,
        DIAGNOSTICS,
        S2S
    }
}
