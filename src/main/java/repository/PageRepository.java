/*
 * Adds orphan page queries: ids for one document, and a delete across all of them.
 */
package repository;

import com.cyvotra.mylbw.model.Page;
import java.util.List;

/**
 * The stored pages of documents.
 */
public interface PageRepository extends Repository<Page> {

    List<Long> findOrphanPageIds(long documentId);

    void deleteOrphanPages();
}
