package de.peltetro.lookup.ui.reader

import e0.m1_2
import j0.j1_2

/**
 * Calls k when there is no pending URI and q when there is one.
 */
internal suspend fun  readingPlayback(
    playback: m1_2,
    pendingUri: j1_2<String>,
) {
    if (getPendingUri(pendingUri) == null) playback.k() else playback.q()
}
