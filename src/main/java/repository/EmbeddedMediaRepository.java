/*
 * Besides the media rows, implementations keep version-to-media mappings: addMapping links one
 * version id with one media id, and deleteByVersion and findUnmappedIds work from the version and
 * document side.
 */
package repository;

import com.cyvotra.mylbw.model.EmbeddedMedia;
import com.cyvotra.mylbw.model.EmbeddedMediaToVersion;
import java.util.List;

/**
 * The stored media files of documents and their use by versions.
 */
public interface EmbeddedMediaRepository extends Repository<EmbeddedMedia> {

    void deleteByVersion(long versionId);

    void addMapping(long versionId, long mediaId);

    List<Long> findUnmappedIds(long documentId);

    List<EmbeddedMediaToVersion> findVersionMappings();

    void deleteOrphaned();
}
