/*
 * Data privacy laws known to adapters; only GDPR and CCPA are listed.
 */
package com.unity3d.mediation.mediationadapter.privacy;

public enum AdapterDataPrivacyLaw {
    GDPR,
    CCPA
}
