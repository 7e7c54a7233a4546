/*
 * Maps one annotation place both to a row of the place table and to JSON. The string constants
 * name the columns. Each @Field on a getter ties that property to its column, with uuid as the
 * primary key and cfi indexed, while @Expose marks the fields carried in JSON. The four flags
 * deleted, modified, needUpdate and isNew travel with the row in both forms.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;
import java.util.Date;

/**
 * Where an annotation sits in one version: its page and word range and the text it covers.
 */
@Table(name = AnnotationPlace.TABLE_NAME)
public class AnnotationPlace {
    public static final String TABLE_NAME = "place";

    public static final String UUID = "uuid";
    /**
     * Links the place to its annotation by uuid rather than by a numeric id.
     */
    public static final String ANNOTATION_UUID = "annotation_uuid";
    public static final String VERSION_ID = "version_id";
    public static final String UPDATE_TIME = "update_time";
    public static final String START_PAGE = "start_page";
    public static final String END_PAGE = "end_page";
    public static final String START_WORD = "start_word";
    public static final String END_WORD = "end_word";
    public static final String ANNOTATED_TEXT = "annotated_text";
    public static final String CFI = "cfi";
    public static final String DELETED = "deleted";
    public static final String MODIFIED = "modified";
    public static final String NEED_UPDATE = "need_update";
    /**
     * The constant is named NEW but the column is is_new, and the accessor pair is isNew and
     * setNew.
     */
    public static final String NEW = "is_new";

    @Expose
    private String uuid;
    @Expose
    private String annotationUuid;
    /**
     * A primitive, so a place never has a null version; an unset one reads 0.
     */
    @Expose
    private long versionId;
    /**
     * The only field besides the strings that can be null; it stays null until set.
     */
    @Expose
    private Date updateTime;
    /**
     * The start and end pages and words are 0 until set; nothing here checks that the end comes
     * after the start.
     */
    @Expose
    private int startPage;
    @Expose
    private int endPage;
    @Expose
    private int startWord;
    @Expose
    private int endWord;
    @Expose
    private String annotatedText;
    @Expose
    private String cfi;
    @Expose
    private boolean deleted;
    @Expose
    private boolean modified;
    @Expose
    private boolean needUpdate;
    @Expose
    private boolean isNew;

    /**
     * The primary key: a place is identified by this uuid both in its row and in its JSON.
     */
    @Field(name = UUID, primary = true)
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Field(name = ANNOTATION_UUID)
    public String getAnnotationUuid() {
        return annotationUuid;
    }

    public void setAnnotationUuid(String annotationUuid) {
        this.annotationUuid = annotationUuid;
    }

    @Field(name = VERSION_ID)
    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    @Field(name = UPDATE_TIME)
    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    @Field(name = START_PAGE)
    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    @Field(name = END_PAGE)
    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    @Field(name = START_WORD)
    public int getStartWord() {
        return startWord;
    }

    public void setStartWord(int startWord) {
        this.startWord = startWord;
    }

    @Field(name = END_WORD)
    public int getEndWord() {
        return endWord;
    }

    public void setEndWord(int endWord) {
        this.endWord = endWord;
    }

    @Field(name = ANNOTATED_TEXT)
    public String getAnnotatedText() {
        return annotatedText;
    }

    public void setAnnotatedText(String annotatedText) {
        this.annotatedText = annotatedText;
    }

    /**
     * Marked index = true; it is the only indexed column of this class besides the key.
     */
    @Field(name = CFI, index = true)
    public String getCfi() {
        return cfi;
    }

    public void setCfi(String cfi) {
        this.cfi = cfi;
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

    /**
     * Named setNew to pair with isNew; it writes the isNew field.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
