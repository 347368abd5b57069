/*
 * Declares a network monitor that holds an Android Context.
 */
package com.unity3d.mediation

import android.content.Context

class NetworkMonitor(val context: Context)
