/*
 * Implementations supply the request headers, decide whether a failure reason is a login error,
 * and build the Task that is run in response.
 */
package app.reader;

import app.task.Task;
import reader.RequestHeaders;

/**
 * What a login-aware task asks of the login it runs under: the headers that carry the login, and
 * how a refusal of the login is recognised and answered.
 */
public interface LoginCallback {
    RequestHeaders getRequestHeaders();

    boolean isLoginError(String reason);

    Task createErrorTask(String reason);
}
