/*
 * Pairs a share name with a uuid for Gson transfer, with plain accessors.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class GroupShareDto {

    @Expose
    private String shareName;

    @Expose
    private String uuid;

    public String getShareName() {
        return shareName;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Stores the shareCode argument under the shareName field.
     */
    public void setShareName(String shareCode) {
        this.shareName = shareCode;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
