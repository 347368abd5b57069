package com.unity3d.mediation

interface HostUrlManager {
    enum class UrlType {
        INSTANTIATION,
        TRACKING,
        DIAGNOSTICS,
        S2S
    }
}
