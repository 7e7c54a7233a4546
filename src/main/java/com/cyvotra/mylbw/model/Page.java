/*
 * Maps one row of the page table, keyed by page id. documentId ties the page to its document, and
 * downloaded records whether its content has been fetched. The place of the page in each version
 * is not kept here. PagePosition rows hold it and refer to this row by pageId.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * A page of a document; shared by the versions that contain it.
 */
@Table(name = Page.TABLE_NAME)
public class Page {
    public static final String TABLE_NAME = "page";

    public static final String ID = "id";
    public static final String DOCUMENT_ID = "document_id";
    public static final String DOWNLOADED = "downloaded";

    @Expose
    private long pageId;
    @Expose
    private long documentId;
    @Expose
    private boolean downloaded;

    @Field(name = ID, primary = true)
    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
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
