/*
 * Registry of sync state: one SyncStateHolder and one AnnotationsStateHolder created eagerly, and
 * one DocumentStateHolder per document id created on first request.
 */
package sync;

import java.util.HashMap;
import java.util.Map;

import events.ListenerList;

public class SyncRegistry {

    private final SyncStateHolder syncState = new SyncStateHolder();
    private final AnnotationsStateHolder annotationsState = new AnnotationsStateHolder();

    private final Map<Long, DocumentStateHolder> documentStates = new HashMap<>();

    private final ListenerList<DocumentStateHolder> listeners = new ListenerList<>();

    public AnnotationsStateHolder getAnnotationsState() {
        return annotationsState;
    }

    public SyncStateHolder getSyncState() {
        return syncState;
    }

    /**
     * Synchronized, so concurrent callers for one id get the same holder, and each new holder
     * reports its changes to the shared listeners list. A null id finds no entry and then throws
     * NullPointerException when unboxed for the constructor.
     */
    public synchronized DocumentStateHolder getDocumentState(Long documentId) {
        DocumentStateHolder documentState = documentStates.get(documentId);
        if (documentState == null) {
            documentState = new DocumentStateHolder(documentId);
            documentState.addListener(listeners);
            documentStates.put(documentId, documentState);
        }
        return documentState;
    }


}
