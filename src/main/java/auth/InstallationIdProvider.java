/*
 * Supplies an installation id and an auth token as asynchronous tasks.
 */
package auth;

import com.google.firebase.installations.f_2;

public interface InstallationIdProvider {

    tasks.Task<String> getId();

    tasks.Task<f_2> getAuthToken(boolean forceRefresh);
}
