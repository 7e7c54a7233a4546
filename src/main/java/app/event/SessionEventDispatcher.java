/*
 * Keeps SessionListeners and forwards only errors and sync completion; unlike the pak and
 * repository dispatchers, it does not implement the listener interface itself.
 */
package app.event;

import com.cyvotra.mylbw.api.impl.TaskException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reader.ReaderSession;

/**
 * Hands the reader session's events on to every registered listener.
 */
public class SessionEventDispatcher {
    private final List<ReaderSession.SessionListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ReaderSession.SessionListener listener) {
        listeners.add(listener);
    }

    /**
     * Errors go to onSessionError; this class never calls onSessionFailure.
     */
    public void notifyError(TaskException error) {
        for (ReaderSession.SessionListener l : listeners) l.onSessionError(error);
    }

    public void notifySynced() {
        for (ReaderSession.SessionListener l : listeners) l.onSessionSynced();
    }
}
