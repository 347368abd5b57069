/*
 * Enumerates an ad's lifecycle states, of which UNLOADED is the only one.
 */
package com.unity3d.mediation

enum class AdState {
    UNLOADED
}
