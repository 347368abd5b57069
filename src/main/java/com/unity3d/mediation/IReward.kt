/*
 * Describes a reward by its type and its amount, both as strings.
 */
package com.unity3d.mediation

interface IReward {
    fun getType(): String

    fun getAmount(): String
}
