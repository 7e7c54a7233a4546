/*
 * An immutable link from a media id to a version id. Both are fixed by the constructor, and there
 * are no setters.
 */
package com.cyvotra.mylbw.model;

/**
 * One row of version_to_media: a media file used by a version.
 */
public class EmbeddedMediaToVersion {

    private final long mediaId;
    private final long versionId;

    public EmbeddedMediaToVersion(long mediaId, long versionId) {
        this.mediaId = mediaId;
        this.versionId = versionId;
    }

    public long getMediaId() {
        return mediaId;
    }

    public long getVersionId() {
        return versionId;
    }
}
