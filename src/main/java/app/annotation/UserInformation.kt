/*
 * Holds the user's login and display name, either of which may be null.
 */
package app.annotation

data class UserInformation(
    val login: String?,
    val displayName: String?
)
