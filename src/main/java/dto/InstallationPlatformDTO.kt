/*
 * Serializable platform constants, each mapped to the matching Platform value by toPlatform.
 */
package dto

import kotlinx.serialization.Serializable
import app.annotation.Platform

@Serializable
enum class InstallationPlatformDTO {
    IOS,
    ANDROID,
    DESKTOP;

    /**
     * The when is exhaustive, so a new constant will not compile until it is mapped here.
     */
    fun toPlatform(): Platform = when (this) {
        IOS -> Platform.IOS
        ANDROID -> Platform.ANDROID
        DESKTOP -> Platform.DESKTOP
    }
}
