/*
 * All six SessionListener callbacks do nothing; of these, SessionEventDispatcher only ever calls
 * onSessionError and onSessionSynced.
 */
package app.event;

import com.cyvotra.mylbw.api.impl.TaskException;

import reader.ReaderSession;

/**
 * A session listener that ignores every event; subclasses override the ones they need.
 */
public class SessionListenerAdapter implements ReaderSession.SessionListener {
    @Override
    public void onSessionStarted() {
    }

    @Override
    public void onSessionError(TaskException te) {
    }

    @Override
    public void onSessionFailure(TaskException te) {
    }

    @Override
    public void onSessionSynced() {
    }

    @Override
    public void onSessionClosed() {
    }

    @Override
    public void onSessionRefreshed() {
    }
}
