package de.peltetro.lookup

/** The annotation folder an invitation link offers, as the subscription dialog shows it. */
data class SubscriptionData(
    val annotationFolderUuid: String,
    val shareName: String,
    val folderTitle: String,
)
