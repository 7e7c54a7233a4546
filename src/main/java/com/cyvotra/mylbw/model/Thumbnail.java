/*
 * Maps one page thumbnail row to the thumbnail table. The document id, version id, page number and
 * downloaded flag are persisted through the @Field getters, and the id is an auto-increment
 * primary key. The File reference is kept only in memory, with no column and no Gson exposure.
 */
package com.cyvotra.mylbw.model;

import java.io.File;

import com.google.gson.annotations.Expose;

/**
 * Description of DB structure for page thumbnails
 */
@Table(name = "thumbnail")
public class Thumbnail {

    public static final String ID = "id";
    public static final String DOCUMENT_ID = "document_id";
    public static final String VERSION_ID = "version_id";
    public static final String PAGE = "page";
    public static final String DOWNLOADED = "downloaded";

    @Expose
    private long id;
    @Expose
    private long documentId;
    @Expose
    private long versionId;
    @Expose
    private int page;
    @Expose
    private boolean downloaded;
    private File file;

    @Field(name = DOCUMENT_ID)
    public long getDocumentId() {
        return documentId;
    }

    public File getFile() {
        return file;
    }

    @Field(name = ID, primary = true, autoIncrement = true)
    public long getId() {
        return id;
    }

    @Field(name = PAGE)
    public int getPage() {
        return page;
    }

    @Field(name = VERSION_ID)
    public long getVersionId() {
        return versionId;
    }

    @Field(name = DOWNLOADED)
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

}
