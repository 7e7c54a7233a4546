/*
 * Pairs a document version id with a page number for JSON exchange. Both are primitives, so a
 * value missing from the JSON reads as 0.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class VersionPageNumberDTO {
    @Expose
    private long versionId;
    @Expose
    private int pageNumber;

    public int getPageNumber() {
        return pageNumber;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }
}
