/*
 * Single-field Gson payload carrying a share uuid, with plain accessors and no validation.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class GroupShareUuidDto {

    @Expose
    private String shareUuid;

    public String getShareUuid() {
        return shareUuid;
    }

    public void setShareUuid(String shareUuid) {
        this.shareUuid = shareUuid;
    }

}
