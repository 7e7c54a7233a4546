/*
 * Adds a lookup of one position by version id and index, and a bulk delete per version.
 */
package repository;

import com.cyvotra.mylbw.model.PagePosition;

/**
 * The stored places of pages in versions.
 */
public interface PagePositionRepository extends Repository<PagePosition> {

    PagePosition findByVersionAndPosition(long versionId, int position);

    void deleteVersion(long versionId);
}
