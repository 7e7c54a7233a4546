/*
 * Maps one row of annotation_group onto a bean keyed by its uuid string. Each @Field getter binds
 * a property to the column named by the matching constant, and @Expose lets Gson carry the same
 * fields. The flags deleted, modified, needUpdate and isNew are independent booleans, each stored
 * in its own column. Setting one never changes another, so any rule that ties them together has to
 * be kept by the code that calls these setters.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * A folder of annotations; the one with uuid "personal" is the reader's own.
 */
@Table(name = Group.TABLE_NAME)
public class Group {
    public static final String TABLE_NAME = "annotation_group";

    /**
     * Column names: the getter annotations and any query on this table must use exactly these
     * strings, or a property and its column fall apart.
     */
    public static final String UUID = "uuid";
    public static final String NAME = "name";
    public static final String IS_MASTER = "is_master";
    public static final String IS_SHARED = "is_shared";
    public static final String SHARE_NAME = "share_name";
    public static final String VERSION = "version";
    public static final String DELETED = "deleted";
    public static final String MODIFIED = "modified";
    public static final String NEED_UPDATE = "need_update";
    /**
     * The constant is called NEW, but the column it names is is_new; the pair isNew and setNew
     * reads and writes it.
     */
    public static final String NEW = "is_new";

    @Expose
    private String uuid;
    @Expose
    private String name;
    @Expose
    private boolean master;
    @Expose
    private boolean shared;
    @Expose
    private String shareName;
    @Expose
    private int version;
    @Expose
    private boolean deleted;
    @Expose
    private boolean modified;
    @Expose
    private boolean needUpdate;
    @Expose
    private boolean isNew;

    @Field(name = UUID, primary = true)
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Field(name = NAME)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Field(name = IS_MASTER)
    public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    @Field(name = IS_SHARED)
    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Field(name = SHARE_NAME)
    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    /**
     * The version is a plain int, stored and returned as given; nothing in this class increments
     * or compares it.
     */
    @Field(name = VERSION)
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Field(name = DELETED)
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Field(name = MODIFIED)
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Field(name = NEED_UPDATE)
    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @Field(name = NEW)
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
