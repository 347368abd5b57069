/*
 * Declares the ad network service type and its default implementation, which has no members.
 */
package com.unity3d.mediation

interface AdNetworkService

class DefaultAdNetworkService : AdNetworkService
