/*
 * Receives throwables to report, such as ones thrown by executor tasks.
 */
package com.unity3d.mediation.reporting

interface ThrowableReporter {
    fun onCrash(throwable: Throwable)
}
