/*
 * Work status holder for one document id, starting at NOT_RUNNING; SyncRegistry creates one per
 * id.
 */
package sync;

import state.WorkStatus;

public class DocumentStateHolder extends StateHolder<DocumentStateHolder, WorkStatus> {

    private final long documentId;

    public DocumentStateHolder(long documentId) {
        super(WorkStatus.NOT_RUNNING);
        this.documentId = documentId;
    }
}
