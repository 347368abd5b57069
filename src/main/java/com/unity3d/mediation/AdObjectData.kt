/*
 * Holds the settings one ad unit load carries: the tracking format, game, ad unit and bundle ids,
 * the consent status for each privacy law, the PII scrub flag, optional event extras and the
 * adapter factory. The instantiation-service format is computed once from the tracking format when
 * the object is built. Equality, hashing and the string form are written by hand over the eight
 * constructor properties, so two instances built from equal inputs compare equal and hash alike.
 */
package com.unity3d.mediation

import com.unity3d.mediation.ad.AdUtils
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.privacy.AdapterConsentStatus
import com.unity3d.mediation.mediationadapter.privacy.AdapterDataPrivacyLaw
import com.unity3d.mediation.tracking.TrackingClient
import com.unity3d.mediation.tracking.v2.proto.TrackingAdUnitFormat
import com.unity3d.mediation.waterfallservice.AdapterFactory

class AdObjectData<T> internal constructor(
    val trackingAdUnitFormat: TrackingAdUnitFormat,
    val gameId: String,
    val adUnitId: String,
    val bundleId: String,
    val privacyInformation: Map<AdapterDataPrivacyLaw, AdapterConsentStatus>,
    val scrubPii: Boolean,
    val eventExtras: TrackingClient.EventExtras?,
    val adapterFactory: AdapterFactory<T>
) {
    /**
     * Derived once at construction; it is left out of equals, hashCode and toString, so it never
     * affects comparison or the printed form.
     */
    val adUnitFormat: Enums.AdUnitFormat =
        AdUtils.getInstantiationAdUnitFormat(trackingAdUnitFormat)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The star projection means T is not checked, so instances with different T count as equal
        // when all eight properties match, including adapterFactory by its own equals.
        if (other !is AdObjectData<*>) return false

        if (trackingAdUnitFormat != other.trackingAdUnitFormat) return false
        if (gameId != other.gameId) return false
        if (adUnitId != other.adUnitId) return false
        if (bundleId != other.bundleId) return false
        if (privacyInformation != other.privacyInformation) return false
        if (scrubPii != other.scrubPii) return false
        if (eventExtras != other.eventExtras) return false
        if (adapterFactory != other.adapterFactory) return false

        return true
    }

    /**
     * Uses the same eight properties as equals, each folded in as result = 31 * result + hash; Int
     * overflow just wraps, a false scrubPii adds 0 and a null eventExtras adds 0.
     */
    override fun hashCode(): Int {
        var result = trackingAdUnitFormat.hashCode()
        result = 31 * result + gameId.hashCode()
        result = 31 * result + adUnitId.hashCode()
        result = 31 * result + bundleId.hashCode()
        result = 31 * result + privacyInformation.hashCode()
        result = 31 * result + (if (scrubPii) 1 else 0)
        result = 31 * result + (eventExtras?.hashCode() ?: 0)
        result = 31 * result + adapterFactory.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdObjectData(trackingAdUnitFormat=$trackingAdUnitFormat, gameId=$gameId, adUnitId=$adUnitId, bundleId=$bundleId, privacyInformation=$privacyInformation, scrubPii=$scrubPii, eventExtras=$eventExtras, adapterFactory=$adapterFactory)"
    }
}
