/*
 * Holds one thread's state flags and stack frames for the thread JSON dump.
 */
package com.unity3d.mediation.reporting

data class ThreadTrace(
        val threadName : String,
        val priority : Int,
        val state: String,
        val isAlive: Boolean,
        val isDemon: Boolean,
        val interrupted: Boolean,
        val trace : List<String>
)
