/*
 * Holds the manufacturer, model and OS version, and sets them on a new diagnostic-event DeviceInfo
 * built from its builder.
 */
package com.unity3d.mediation.deviceinfo

import com.unity3d.mediation.tracking.v2.proto.DiagnosticEvents

data class DeviceInfoData(val manufacturer: String, val model: String, val osVersion: String) {
    fun asDiagnosticEventDeviceInfo(): DiagnosticEvents.DeviceInfo = DiagnosticEvents.DeviceInfo.newBuilder()
        .setManufacturer(manufacturer)
        .setModel(model)
        .setOsVersion(osVersion)
        .build()
}
