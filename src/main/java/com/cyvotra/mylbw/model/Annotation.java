/*
 * Models a user's annotation of a document both as a database row and as a JSON object. @Field on
 * the getters maps each property to the column named by the constants, and @Expose marks the
 * fields for Gson. Two enums convert type and color to stored integers and back through find, and
 * both mark codes 5 to 8 as reserved. Besides the content, the class keeps the deleted, modified,
 * needUpdate, forceSync and isNew flags and a record version, all changed only through their
 * setters.
 */
package com.cyvotra.mylbw.model;

import java.util.Date;

import com.google.gson.annotations.Expose;

/**
 * This model represents an annotation of one of documents user reads.
 */
@Table(name = Annotation.TABLE_NAME)
@SuppressWarnings({"unused", "WeakerAccess"})
public class Annotation {
    public static final String TABLE_NAME = "annotation";

    public static final String UUID     = "uuid";
    public static final String TYPE     = "type";
    public static final String COLOR    = "color";
    public static final String UPDATE_TIME   = "update_time";

    public static final String DELETED      = "deleted";
    public static final String MODIFIED     = "modified";
    public static final String NEED_UPDATE  = "need_update";
    public static final String FORCE_SYNC   = "force_sync";
    public static final String NEW          = "is_new";
    public static final String RECORD_VERSION = "record_version";
    /**
     * CFI path column name.
     */
    public final static String CFI = "cfi";

    /**
     * Constants, that defines the annotation type.
     */
    public enum AnnotationType implements IDBEnum {
        /**
         * The simple mark.
         */
        Mark(0),
        /**
         * The underline.
         */
        Underline(1),
        /**
         * The crossed text.
         */
        Crossed(2),
        /**
         * The bookmark.
         */
        AnnotTypeBookmark(3),
        /**
         * The drawing.
         */
        GRAPHICAL(4),
        /**
         * Reserved annotation type.
         */
        RESERVED_5(5, true),
        /**
         * Reserved annotation type.
         */
        RESERVED_6(6, true),
        /**
         * Reserved annotation type.
         */
        RESERVED_7(7, true),
        /**
         * Reserved annotation type.
         */
        RESERVED_8(8, true);

        private int dbValue;
        private boolean reserved;

        AnnotationType(int dbValue) {
            this(dbValue, false);
        }

        /**
         * Codes are given explicitly rather than taken from ordinal(), so reordering the constants
         * leaves stored values unchanged as long as each dbValue stays unique. Because find
         * returns the first match, a duplicate code would hide the later constant.
         */
        AnnotationType(int dbValue, boolean reserved) {
            this.dbValue = dbValue;
            this.reserved = reserved;
        }

        /**
         * Scans values() linearly, comparing stored codes. For example, find(3) returns
         * AnnotTypeBookmark, while a code outside 0 to 8, such as 9, returns null, so callers
         * reading stored integers must handle null.
         */
        public static AnnotationType find(int value) {
            for (AnnotationType at : values()) {
                if (value == at.dbValue) return at;
            }
            return null;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }

        /**
         * This is true only for RESERVED_5 to RESERVED_8. Those constants make find return an enum
         * value for codes 5 to 8 rather than null.
         */
        public boolean isReserved() {
            return reserved;
        }
    }

    /**
     * Constants, that defines the annotation color.
     */
    public enum AnnotationColor implements IDBEnum {
        /**
         * Yellow color.
         */
        Yellow(0),
        /**
         * Green color.
         */
        Green(1),
        /**
         * Red color.
         */
        Red(2),
        /**
         * Blue color.
         */
        Blue(3),
        /**
         * Gray color.
         */
        Gray(4),
        /**
         * Reserve color.
         */
        RESERVED_1(5,true),
        /**
         * Reserve color.
         */
        RESERVED_2(6,true),
        /**
         * Reserve color.
         */
        RESERVED_3(7,true),
        /**
         * Reserve color.
         */
        RESERVED_4(8,true);

        private int dbValue;
        private boolean reserved;

        AnnotationColor(int dbValue) {
            this(dbValue, false);
        }

        AnnotationColor(int dbValue, boolean reserved) {
            this.dbValue = dbValue;
            this.reserved = reserved;
        }

        /**
         * Works the same way as AnnotationType.find: find(2) gives Red, find(8) gives the reserved
         * RESERVED_4, and any code outside 0 to 8 gives null.
         */
        public static AnnotationColor find(int value) {
            for (AnnotationColor ac : values()) {
                if (value == ac.dbValue) return ac;
            }
            return null;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }

        public boolean isReserved() {
            return reserved;
        }
    }

    @Expose
    private String uuid;

    /**
     * Annotation update date and time
     */
    @Expose
    private Date updateTime;

    /**
     * Annotation color
     */
    @Expose
    private AnnotationColor color = AnnotationColor.Yellow;

    // The default is a bookmark, just as color defaults to Yellow. Gson keeps these defaults when
    // the JSON omits the field, but an explicit JSON null overwrites them with null.
    @Expose
    private AnnotationType type = AnnotationType.AnnotTypeBookmark;

    // A new object starts at 0, and the value changes only through setRecordVersion.
    @Expose
    private int recordVersion;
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
     * The flag set when record needs force sync
     */
    @Expose
    private boolean forceSync;

    /**
     * The flag set only for new annotations
     */
    @Expose
    private boolean isNew;

    // The uuid column is the table's primary key, so two annotations with the same uuid map to the
    // same row.
    @Field(name = UUID, primary = true)
    public String getUuid() {
        return uuid;
    }

    @Field(name = UPDATE_TIME)
    public Date getUpdateTime() {
        return updateTime;
    }

    @Field(name = COLOR)
    public AnnotationColor getColor() {
        return color;
    }

    @Field(name = RECORD_VERSION)
    public int getRecordVersion() {
        return recordVersion;
    }

    @Field(name=TYPE)
    public AnnotationType getType() {

        return type;
    }

    @Field(name =DELETED)
    public boolean isDeleted() {
        return deleted;
    }

    @Field(name =MODIFIED)
    public boolean isModified() {
        return modified;
    }

    @Field(name = NEED_UPDATE)
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    @Field(name = FORCE_SYNC)
    public boolean isForceSync() {
        return forceSync;
    }

    @Field(name = NEW)
    public boolean isNew() {
        return isNew;
    }

    // Null is accepted here; it replaces the Yellow default, and getColor then returns null as
    // well.
    public void setColor(AnnotationColor color) {
        this.color = color;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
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

    public void setRecordVersion(int recordVersion) {
        this.recordVersion = recordVersion;
    }

    public void setType(AnnotationType type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
