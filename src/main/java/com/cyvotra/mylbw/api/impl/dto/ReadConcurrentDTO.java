/*
 * Request for concurrent reading of one version. It lists the PakLogin entries to use and whether
 * reader paks apply.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

import com.google.gson.annotations.Expose;

public class ReadConcurrentDTO {

    @Expose
    private List<PakLogin> pakLogins;

    /**
     * Stored as id, which is the JSON key under Gson's default naming, although the accessors call
     * it the version id.
     */
    @Expose
    private long id;

    @Expose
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
