/*
 * Keeps the game id and the installation id in atomic references and derives a hex hash from the
 * game id.
 */
package com.unity3d.mediation.gameinfo

import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicReference

class GameInfo : GameInfoService {
    /**
     * gameHash reads this on each call and returns null while it is unset. Otherwise the 32 digest
     * bytes become 64 lowercase hex characters.
     */
    override val gameId = AtomicReference<String?>()
    val installationId = AtomicReference<String?>()

    // SHA-256 of the game id, in hex
    override fun gameHash(): String? = gameId.get()?.let { id ->
        MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
