package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * The id field holds the version id, exposed as getVersionId and setVersionId rather than getId.
 */
public class VersionPaksDTO {

    @Expose
    private long id;

    @Expose
    private List<PakLogin> pakLogins;

    /**
     * Boxed, so an absent value reads as null rather than false.
     */
    @Expose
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
