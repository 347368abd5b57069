/*
 * Publisher show errors, converted from adapter show errors by matching constant names.
 */
package com.unity3d.mediation.errors

import com.unity3d.mediation.mediationadapter.errors.AdapterShowError

enum class ShowError {
    AD_NOT_LOADED,
    AD_NETWORK_ERROR;

    companion object {
        /**
         * valueOf throws IllegalArgumentException for an adapter name with no constant here.
         */
        fun asShowError(error: AdapterShowError): ShowError = valueOf(error.name)
    }
}
