package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

import wb.BookmarksUiState;

/**
 * The version id is stored in the field id but exposed as getVersionId/setVersionId.
 */
public class ReadConcurrentDTO {

    @BookmarksUiState
    private List<PakLogin> pakLogins;

    @BookmarksUiState
    private long id;

    @BookmarksUiState
    private boolean useReaderPaks;

    public List<PakLogin> getPakLogins() {
        return pakLogins;
    }

    public long getVersionId() {
        return id;
    }

    public boolean isUseReaderPaks() {
        return useReaderPaks;
    }

    public void setPakLogins(List<PakLogin> pakLogins) {
        this.pakLogins= pakLogins;
    }

    public void setUseReaderPaks(boolean useReaderPaks) {
        this.useReaderPaks= useReaderPaks;
    }

    public void setVersionId(long id) {
        this.id= id;
    }

}
