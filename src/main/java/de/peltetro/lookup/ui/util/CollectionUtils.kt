/*
 * Collection helpers. containsAny scans this iterable and stops at the first item that is also in
 * other, so it returns false when either side is empty. sortByProvider orders networks by the
 * position of their name key in the login_provider_sort string array.
 */
package de.peltetro.lookup.ui.util

import app.annotation.SocialNetwork
import de.peltetro.lookup.LookUpApplication
import de.silkcodeapps.kohlhammer.feuerwehr.R

fun <T> Iterable<T>.containsAny(other: Iterable<T>): Boolean {
    for (item in this) {
        if (item in other) {
            return true
        }
    }
    return false
}

fun sortByProvider(networks: List<SocialNetwork>): List<SocialNetwork> {
    val preferredOrder = LookUpApplication.instance.resources
        .getStringArray(R.array.login_provider_sort)
    return networks.sortedWith(Comparator { o1, o2 ->
        val pos1 = preferredOrder.indexOf(o1.name.key).let { if (it < 0) Int.MAX_VALUE else it }
        val pos2 = preferredOrder.indexOf(o2.name.key).let { if (it < 0) Int.MAX_VALUE else it }
        pos1 compareTo pos2
    })
}
