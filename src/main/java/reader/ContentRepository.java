/*
 * Read access by document id to documents, their versions and page data, plus cache clearing,
 * document removal and read-right notifications; RepositoryListener is the callback set for load,
 * change, open and close events, errors and page progress.
 */
package reader;

import com.cyvotra.mylbw.api.impl.TaskException;
import com.cyvotra.mylbw.model.Document;
import com.cyvotra.mylbw.model.PageData;
import com.cyvotra.mylbw.model.ReadRightNotification;
import com.cyvotra.mylbw.model.Version;

import java.util.List;

public interface ContentRepository {

    static interface RepositoryListener {
        void onRepositoryUpdated();

        void onRepositoryLoaded();

        void onDocumentAdded(long documentId);

        void onDocumentDeleted(long documentId);

        void onRepositoryCleared();

        /**
         * Only this callback takes a boxed Long id, so null can arrive, and unboxing it unchecked
         * throws NullPointerException.
         */
        void onVersionError(Long documentId, TaskException e);

        void onDocumentAccessError(long documentId, TaskException e);

        void onPageError(long documentId, long pageNo, TaskException e);

        void onPageProgress(long documentId, long pageType, int pageNo, int totalTime);

        void onReadRightsChanged(List<ReadRightNotification> readRights);

        void onDocumentOpened(long documentId);

        void onDocumentClosed(long documentId);

    }

    Version getVersion(long documentId);
    List<Version> getVersions();
    Document getDocument(long documentId);

    PageData getPageData2(long documentId, int pageNo);
    void clearCache();
    List<com.cyvotra.mylbw.model.Document> getDocuments();

    void removeDocument(long documentId);

    List<ReadRightNotification> getReadRightNotifications();
}
