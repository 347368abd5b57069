/*
 * Lists waterfall load errors, of which NO_FILL is the only one.
 */
package com.unity3d.mediation.errors

enum class LoadError {
    NO_FILL
}
