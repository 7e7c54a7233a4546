/*
 * Pairs an annotation folder's subscription data with its current load state.
 */
package de.peltetro.lookup

data class AnnotationFolderSubscriptionState(
    val subscriptionData: SubscriptionData,
    val status: LoadState
)
