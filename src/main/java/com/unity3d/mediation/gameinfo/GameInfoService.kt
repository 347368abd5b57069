/*
 * Exposes a settable game id and a hash derived from it.
 */
package com.unity3d.mediation.gameinfo

import java.util.concurrent.atomic.AtomicReference

interface GameInfoService {
    val gameId: AtomicReference<String?>

    fun gameHash(): String?
}
