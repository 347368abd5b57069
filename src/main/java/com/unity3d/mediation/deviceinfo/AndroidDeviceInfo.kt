/*
 * Fills the device info service from Android build fields, the secure Android id, and whether a
 * player class can be loaded. Each value is computed once at construction.
 */
package com.unity3d.mediation.deviceinfo

import android.content.Context
import android.os.Build
import android.provider.Settings

class AndroidDeviceInfo(context: Context) : DeviceInfoService {
    override val sdkVersion = "1.0.0"
    override val deviceInfoData = DeviceInfoData(Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE)

    // A Unity game carries the Unity player
    override val isMadeWithUnity = try {
        // Loading the class is the whole test, and a ClassNotFoundException yields false.
        Class.forName("com.unity3d.player.UnityPlayer")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
    /**
     * A null id is stored as an empty string.
     */
    override val deviceId: String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
