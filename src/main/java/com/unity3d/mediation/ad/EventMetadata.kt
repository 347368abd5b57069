/*
 * Builds tracking Metadata stamped with the current time from TimeUtils.
 */
package com.unity3d.mediation.ad

import com.unity3d.mediation.tracking.v2.proto.Metadata

object EventMetadata {
    @JvmStatic
    fun create(): Metadata = Metadata.newBuilder().setTimestamp(TimeUtils.getCurrentTime()).build()
}
