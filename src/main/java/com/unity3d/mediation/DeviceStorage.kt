/*
 * Declares device storage and a default built on the Android Application.
 */
package com.unity3d.mediation

import android.app.Application

interface DeviceStorage

class DefaultDeviceStorage(val application: Application) : DeviceStorage
