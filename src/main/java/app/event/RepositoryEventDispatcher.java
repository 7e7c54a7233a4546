/*
 * Implements RepositoryListener by forwarding each callback, with its arguments unchanged, to
 * every listener added through addListener(), in the order they were added. Because it implements
 * the interface itself, it can stand in wherever a single RepositoryListener is expected.
 * notifyRepositoryCleared() and notifyDocumentRemoved() are named entry points that route through
 * onRepositoryCleared() and onDocumentDeleted(), so both ways of raising those events reach
 * listeners through the same loop.
 */
package app.event;

import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.model.ReadRightNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import reader.ContentRepository;

/**
 * Hands the content repository's events on to every registered listener.
 */
public class RepositoryEventDispatcher implements ContentRepository.RepositoryListener {
    /**
     * Copy-on-write: iteration uses a snapshot, so adding a listener during a dispatch never
     * throws ConcurrentModificationException, and the new listener only receives later events.
     */
    private final List<ContentRepository.RepositoryListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ContentRepository.RepositoryListener listener) {
        listeners.add(listener);
    }

    /**
     * Goes through onRepositoryCleared(), so each event has just one loop.
     */
    public void notifyRepositoryCleared() {
        onRepositoryCleared();
    }

    /**
     * A removal reaches listeners as onDocumentDeleted with the same id.
     */
    public void notifyDocumentRemoved(long documentId) {
        onDocumentDeleted(documentId);
    }

    @Override
    public void onRepositoryUpdated() {
        for (ContentRepository.RepositoryListener l : listeners) l.onRepositoryUpdated();
    }

    @Override
    public void onRepositoryLoaded() {
        for (ContentRepository.RepositoryListener l : listeners) l.onRepositoryLoaded();
    }

    @Override
    public void onDocumentAdded(long documentId) {
        for (ContentRepository.RepositoryListener l : listeners) l.onDocumentAdded(documentId);
    }

    @Override
    public void onDocumentDeleted(long documentId) {
        for (ContentRepository.RepositoryListener l : listeners) l.onDocumentDeleted(documentId);
    }

    @Override
    public void onRepositoryCleared() {
        for (ContentRepository.RepositoryListener l : listeners) l.onRepositoryCleared();
    }

    /**
     * Unlike the other callbacks, the id here is a boxed Long and is passed on as it is, null
     * included.
     */
    @Override
    public void onVersionError(Long documentId, TaskException e) {
        for (ContentRepository.RepositoryListener l : listeners) l.onVersionError(documentId, e);
    }

    @Override
    public void onDocumentAccessError(long documentId, TaskException e) {
        for (ContentRepository.RepositoryListener l : listeners) l.onDocumentAccessError(documentId, e);
    }

    @Override
    public void onPageError(long documentId, long pageNo, TaskException e) {
        for (ContentRepository.RepositoryListener l : listeners) l.onPageError(documentId, pageNo, e);
    }

    /**
     * pageType, pageNo and totalTime are relayed untouched; nothing here checks or converts them.
     */
    @Override
    public void onPageProgress(long documentId, long pageType, int pageNo, int totalTime) {
        for (ContentRepository.RepositoryListener l : listeners) l.onPageProgress(documentId, pageType, pageNo, totalTime);
    }

    /**
     * Every listener gets the same list reference, so a change one listener makes is visible to
     * the listeners after it.
     */
    @Override
    public void onReadRightsChanged(List<ReadRightNotification> readRights) {
        for (ContentRepository.RepositoryListener l : listeners) l.onReadRightsChanged(readRights);
    }

    @Override
    public void onDocumentOpened(long documentId) {
        for (ContentRepository.RepositoryListener l : listeners) l.onDocumentOpened(documentId);
    }

    @Override
    public void onDocumentClosed(long documentId) {
        for (ContentRepository.RepositoryListener l : listeners) l.onDocumentClosed(documentId);
    }
}
