/*
 * Extends Repository with the sync queries of the annotation store and the filings that link
 * annotations to groups. GroupRelation is an immutable value holding one annotation uuid and one
 * group uuid, and it is the row type that getGroupRelations returns.
 */
package store;

import com.cyvotra.mylbw.model.Annotation;

import java.util.List;

import repository.Repository;

/**
 * The legacy store of annotations (marks and bookmarks) and of the groups each annotation is
 * filed in.
 */
public interface AnnotationStore extends Repository<Annotation> {
    /** One filing of an annotation in a group. */
    final class GroupRelation {
        private final String annotationUuid;
        private final String groupUuid;

        /**
         * There are no null checks; both uuids are kept as given.
         */
        public GroupRelation(String annotationUuid, String groupUuid) {
            this.annotationUuid = annotationUuid;
            this.groupUuid = groupUuid;
        }

        public String getAnnotationUuid() {
            return annotationUuid;
        }

        public String getGroupUuid() {
            return groupUuid;
        }
    }

    List<String> getUuidsToFetch();

    List<String> getDeletedUuids();

    List<Annotation> getModifiedAnnotations();

    List<Annotation> getNewAnnotations();

    List<String> getGroupUuids(String annotationUuid);

    List<GroupRelation> getGroupRelations();

    /** The group a new annotation is filed in: the reader's personal group. */
    String getDefaultGroupUuid();

    /**
     * The return type is a boxed Integer, so it admits null rather than a count.
     */
    Integer getPendingCount();

    /** Sets every annotation's record version; null starts the next sync from the beginning. */
    void setSyncMarker(Integer recordVersion);

    /** Removes every annotation and its filings. */
    void clear();
}
