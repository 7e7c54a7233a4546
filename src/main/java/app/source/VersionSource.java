/*
 * A repository of versions, extended with lookups by state, by document and by pending work, plus
 * per-id state updates and page recounts.
 */
package app.source;

import com.cyvotra.mylbw.model.Version;
import java.util.List;
import repository.Repository;

/**
 * The stored versions of the library's documents.
 */
public interface VersionSource extends Repository<Version> {

    List<Long> findNotUpdatedIds();

    List<Long> findTrialOrBetterIds();

    boolean hasNotUpdated();

    /**
     * Sets the state of one version by id; getState and findIdsByState read it back.
     */
    void setState(long id, Version.VersionState state);

    void recountPages(long id);

    Version.VersionState getState(long id);

    List<Long> findIdsByState(Version.VersionState state);

    List<Long> findCoverPendingIds();

    List<Version> findByDocument(long id);
}
