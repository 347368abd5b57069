/*
 * Consent status values for adapters: only granted or denied exist.
 */
package com.unity3d.mediation.mediationadapter.privacy;

public enum AdapterConsentStatus {
    GRANTED,
    DENIED
}
