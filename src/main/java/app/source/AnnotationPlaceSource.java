/*
 * A repository of annotation places, extended with the queries that pick out unsynced, new,
 * modified and deleted entries.
 */
package app.source;

import com.cyvotra.mylbw.model.AnnotationPlace;
import java.util.List;
import repository.Repository;

/**
 * The stored places of annotations in versions.
 */
public interface AnnotationPlaceSource extends Repository<AnnotationPlace> {

    Integer countUnsynced();

    List<String> findDeletedUuids();

    List<String> findUuidsNeedingUpdate();

    List<AnnotationPlace> findModified();

    List<AnnotationPlace> findNew();
}
