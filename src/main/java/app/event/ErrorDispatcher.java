/*
 * Collects LoginErrorListeners and answers isLoginError() by asking them in registration order
 * until one says yes.
 */
package app.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reader.LoginErrorListener;

/**
 * Asks the registered login error listeners whether an error code means the login was refused.
 */
public class ErrorDispatcher {
    /**
     * Copy-on-write, so a listener can be added while a check is iterating.
     */
    private final List<LoginErrorListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(LoginErrorListener listener) {
        listeners.add(listener);
    }

    public boolean isLoginError(String code) {
        for (LoginErrorListener listener : listeners) {
            if (listener.isLoginError(code)) {
                return true;
            }
        }
        // With no listeners registered, every code counts as not a login error.
        return false;
    }
}
