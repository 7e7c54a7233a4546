package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

import wb.BookmarksUiState;

/**
 * The id field holds the version id, exposed as getVersionId and setVersionId rather than getId.
 */
public class VersionPaksDTO {

    @BookmarksUiState
    private long id;

    @BookmarksUiState
    private List<PakLogin> pakLogins;

    /**
     * Boxed, so an absent value reads as null rather than false.
     */
    @BookmarksUiState
    private Boolean useReaderPaks;

    /**
     * @return A list of pak's logins
     */
    public List<PakLogin> getPakLogins() {
        return pakLogins;
    }

    /**
     * @return Whether reader's paks should be used
     */
    public Boolean getUseReaderPaks() {
        return useReaderPaks;
    }

    /**
     * @return The document version id
     */
    public long getVersionId() {
        return id;
    }

    public void setPakLogins(List<PakLogin> pakLogins) {
        this.pakLogins = pakLogins;
    }

    public void setUseReaderPaks(Boolean useReaderPaks) {
        this.useReaderPaks = useReaderPaks;
    }

    public void setVersionId(long versionId) {
        this.id = versionId;
    }
}
