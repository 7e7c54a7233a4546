/*
 * Extends Repository with queries returning document ids, plus a yes-or-no check for the
 * not-updated condition.
 */
package repository;

import com.cyvotra.mylbw.model.Document;

import java.util.List;

/**
 * The stored documents of the library.
 */
public interface DocumentRepository extends Repository<Document> {

    List<Long> findIdsNeedingCoverUpdate();

    boolean hasNotUpdated();

    List<Long> findIdsNotUpdated();
}
