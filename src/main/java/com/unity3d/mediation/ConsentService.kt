/*
 * Declares the consent service and a default that holds a tracking client.
 */
package com.unity3d.mediation

import com.unity3d.mediation.tracking.TrackingClient

interface ConsentService

class DefaultConsentService(val trackingClient: TrackingClient) : ConsentService
