/*
 * Exposes the SDK version, device fields, a Unity-build flag and a device id.
 */
package com.unity3d.mediation.deviceinfo

interface DeviceInfoService {
    val sdkVersion: String
    val deviceInfoData: DeviceInfoData
    val isMadeWithUnity: Boolean
    val deviceId: String
}
