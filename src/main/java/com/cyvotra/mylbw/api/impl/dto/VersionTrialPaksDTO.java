package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * Like VersionPaksDTO, but with a trial flag and a primitive useReaderPaks.
 */
public class VersionTrialPaksDTO {

    @Expose
    private long id;

    @Expose
    private List<PakLogin> pakLogins;

    /**
     * Primitive, so an absent value reads false; the Boolean setter unboxes and throws
     * NullPointerException on null.
     */
    @Expose
    private boolean useReaderPaks;

    @Expose
    private boolean trial;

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

    /**
     * @return Whether this document version is a trial one.
     */
    public boolean isTrial() {
        return trial;
    }

    public void setPakLogins(List<PakLogin> pakLogins) {
        this.pakLogins = pakLogins;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public void setUseReaderPaks(Boolean useReaderPaks) {
        this.useReaderPaks = useReaderPaks;
    }

    public void setVersionId(long versionId) {
        this.id = versionId;
    }
}
