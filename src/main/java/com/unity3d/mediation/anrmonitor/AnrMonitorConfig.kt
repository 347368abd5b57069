package com.unity3d.mediation.anrmonitor

// How often the main thread is checked, and how long it may take to answer
class AnrMonitorConfig(val checkIntervalMillis: Long = 5000L, val thresholdMillis: Long = 5000L)
