/*
 * Creates two random UUIDs per instance: an instance id and an ads SDK session UUID.
 */
package com.unity3d.mediation.instantiationservice

import java.util.UUID

class SessionManager {
    @JvmField
    val instanceId: String = UUID.randomUUID().toString()
    val adsSdkSessionUUID: String = UUID.randomUUID().toString()
}
