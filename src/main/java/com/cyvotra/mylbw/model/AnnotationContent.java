package com.cyvotra.mylbw.model;

import java.util.Date;

import com.google.gson.annotations.Expose;

/**
 * This model storing the note that has been added by the user to the annotation.
 * And some additional data about annotation (update time).
 */
@Table(name = "content")
@SuppressWarnings({"unused", "WeakerAccess"})
public class AnnotationContent {
    public static final String ANNOTATION_UUID  = "annotation_uuid";
    public static final String UUID             = "uuid";
    public static final String TYPE             = "type";
    public static final String MIME_TYPE        = "mime_type";
    public static final String NOTE             = "note";
    public static final String UPDATE_TIME      = "update_time";

    public static final String DELETED      = "deleted";
    public static final String DOWNLOADED   = "downloaded";
    public static final String MODIFIED     = "modified";
    public static final String NEED_UPDATE  = "need_update";
    public static final String NEW          = "is_new";

    /**
     * This enumeration is a registry of all possible content types
     * of this model.
     */
    public enum ContentType implements IDBEnum {
        /**
         * Annotation has a plain text note only
         */
        Text(0, false),

        /**
         * Annotation has a sound attachment
         */
        Sound(1, true),

        /**
         * Annotation has an image attachment
         */
        Image(2, true),

        /**
         * Annotation has a drawing
         */
        GaDrawing(3, false),

        /**
         * Annotation has a text drawing
         */
        GaText(4, false),

        /**
         * Annotation has a PDF attachment
         */
        PDF(5, true),

        /**
         * Annotation has a URL
         */
        URL(6, false),

        /**
         * Reserved annotation content type.
         */
        RESERVED_7(7, false, true),

        /**
         * Reserved annotation content type.
         */
        RESERVED_8(8, false, true),

        /**
         * The lone semicolon ends the constant list, so a new constant can be added above it
         * without editing a trailing comma.
         */
        ;

        private int dbValue;
        private boolean hasMedia;
        private boolean reserved;

        /**
         * With no flags given, a type has no media and is not reserved.
         */
        ContentType(int dbValue) {
            this(dbValue, false, false);
        }

        ContentType(int dbValue, boolean hasMedia) {
            this(dbValue, hasMedia, false);
        }

        ContentType(int dbValue, boolean hasMedia, boolean reserved) {
            this.dbValue = dbValue;
            this.hasMedia = hasMedia;
            this.reserved = reserved;
        }

        /**
         * Returns null for a code with no matching constant.
         */
        public static ContentType find(int value) {
            for (ContentType ct : values()) {
                if (value == ct.dbValue) return ct;
            }
            return null;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }

        /**
         * True only for Sound, Image and PDF.
         */
        public boolean hasMedia() {
            return hasMedia;
        }

        public boolean isReserved() {
            return reserved;
        }
    }

    @Expose
    private String annotationUuid;
    @Expose
    private String uuid;

    // May be null in memory; getType reports null as Text.
    @Expose
    private ContentType type;

    @Expose
    private MimeType mimeType;
    @Expose
    private String note;
    /**
     * Set if data already downloaded.
     */
    @Expose
    private boolean downloaded;
    /**
     * Note update date and time
     */
    @Expose
    private Date updateTime;

    /**
     * The flag set if the record is deleted.
     */
    @Expose
    private boolean deleted;

    /**
     * The flag set when record is modified
     */
    @Expose
    private boolean modified;
    /**
     * The flag set when record needs update
     */
    @Expose
    private boolean needUpdate;

    /**
     * The flag set only for new records
     */
    @Expose
    private boolean isNew;

    // Links this content to its parent annotation by the annotation's uuid.
    @Field(name = ANNOTATION_UUID)
    public String getAnnotationUuid() {
        return annotationUuid;
    }

    @Field(name = MIME_TYPE)
    public MimeType getMimeType() {
        return mimeType;
    }

    @Field(name = NOTE)
    public String getNote() {
        return note;
    }

    @Field(name=TYPE)
    public ContentType getType() {
        // A missing type is stored and read as Text, so callers never get null from this getter.
        return type == null ? ContentType.Text : type;
    }

    @Field(name =UPDATE_TIME)
    public Date getUpdateTime() {
        return updateTime;
    }

    // The content has its own uuid as primary key, apart from the annotation it belongs to.
    @Field(name = UUID, primary = true)
    public String getUuid() {
        return uuid;
    }

    @Field(name =DELETED)
    public boolean isDeleted() {
        return deleted;
    }

    // Set once the attachment data has been downloaded.
    @Field(name = DOWNLOADED)
    public boolean isDownloaded() {
        return downloaded;
    }

    @Field(name =MODIFIED)
    public boolean isModified() {
        return modified;
    }

    @Field(name = NEED_UPDATE)
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    @Field(name = NEW)
    public boolean isNew() {
        return isNew;
    }

    public void setAnnotationUuid(String annotationUuid) {
        this.annotationUuid = annotationUuid;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setMimeType(MimeType mimeType) {
        this.mimeType = mimeType;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Prints as annotation uuid, then content uuid, then the note; a null part prints as the
        // word null.
        return "Content["+annotationUuid+">"+uuid+";"+note+"]";
    }
}
