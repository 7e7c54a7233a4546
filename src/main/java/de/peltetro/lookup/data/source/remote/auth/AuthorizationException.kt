package de.peltetro.lookup.data.source.remote.auth

/**
 * Raised while signing a request when a token could not be obtained; [code] is the server's error
 * code, which AuthorizationManager hands back as the body of a synthetic 400 response.
 */
class AuthorizationException(val code: String) : Exception("Authorization failed: $code")
