/*
 * Carries the game id and string extras, empty by default, for initialization.
 */
package com.unity3d.mediation

class InitializationConfiguration(val gameId: String, val extras: Map<String, String> = emptyMap())
