/*
 * Wraps a list response: the inherited part comes from BaseResponse, and description holds the
 * returned VersionInfo entries. It is null if the JSON omits it, since the field has no
 * initializer.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class VersionInfoListResult extends BaseResponse {
    @Expose
    private VersionInfo[] description;

    public VersionInfo[] getDescription() {
        return description;
    }

    public void setDescription(VersionInfo[] description) {
        this.description = description;
    }
}
