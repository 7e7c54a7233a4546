/*
 * Gives every RepositoryListener callback an empty body, so a subclass overrides only what it
 * needs and still satisfies the full interface. Any event it does not override is dropped without
 * notice.
 */
package app.event;

import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.model.ReadRightNotification;

import java.util.List;

import reader.ContentRepository;

/**
 * A repository listener that ignores every event; subclasses override the ones they need.
 */
public class RepositoryListenerAdapter implements ContentRepository.RepositoryListener {
    @Override
    public void onRepositoryUpdated() {
    }

    @Override
    public void onRepositoryLoaded() {
    }

    @Override
    public void onDocumentAdded(long documentId) {
    }

    @Override
    public void onDocumentDeleted(long documentId) {
    }

    @Override
    public void onRepositoryCleared() {
    }

    /**
     * The version, access and page error callbacks are dropped as well, so a subclass that must
     * report failures has to override these.
     */
    @Override
    public void onVersionError(Long documentId, TaskException e) {
    }

    @Override
    public void onDocumentAccessError(long documentId, TaskException e) {
    }

    @Override
    public void onPageError(long documentId, long pageNo, TaskException e) {
    }

    @Override
    public void onPageProgress(long documentId, long pageType, int pageNo, int totalTime) {
    }

    @Override
    public void onReadRightsChanged(List<ReadRightNotification> readRights) {
    }

    @Override
    public void onDocumentOpened(long documentId) {
    }

    @Override
    public void onDocumentClosed(long documentId) {
    }
}
