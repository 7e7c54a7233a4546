/*
 * Maps one row of the media table onto a bean. The @Table annotation names the table, and each
 * @Field getter names its column, with the media id marked as primary key. The column-name
 * constants are public, so queries elsewhere can use the same strings. @Expose marks the fields
 * Gson may read and write.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * A media file embedded in a document; version_to_media maps it to the versions using it.
 */
@Table(name = EmbeddedMedia.TABLE_NAME)
public class EmbeddedMedia {
    public static final String TABLE_NAME = "media";

    public static final String ID = "id";
    public static final String DOCUMENT_ID = "document_id";
    public static final String DOWNLOADED = "downloaded";

    @Expose
    private long mediaId;
    @Expose
    private long documentId;
    @Expose
    private boolean downloaded;

    @Field(name = ID, primary = true)
    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    @Field(name = DOCUMENT_ID)
    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    @Field(name = DOWNLOADED)
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
