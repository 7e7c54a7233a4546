/*
 * Extends Repository with annotation-content queries that return entities or uuids, a count of
 * dirty rows and a delete by uuid.
 */
package repository;

import com.cyvotra.mylbw.model.AnnotationContent;

import java.util.List;

/**
 * The stored contents (text and media attachments) of annotations.
 */
public interface AnnotationRepository extends Repository<AnnotationContent> {

    List<AnnotationContent> findBinaryContent();

    List<AnnotationContent> findNew();

    List<String> findNotDownloadedUuids();

    int countDirty();

    List<String> findDeletedUuids();

    List<String> findNeedUpdateUuids();

    void deleteByUuid(String uuid);

    List<AnnotationContent> findModified();
}
