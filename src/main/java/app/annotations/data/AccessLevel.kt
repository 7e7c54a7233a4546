/*
 * Enumerates four access levels, from RESTRICTED through two PAK-requiring levels to OPEN.
 */
package app.annotations.data

enum class AccessLevel {
    RESTRICTED,
    PAK_REQUIRED_FOR_READ,
    PAK_REQUIRED_FOR_ACCESS,
    OPEN
}
