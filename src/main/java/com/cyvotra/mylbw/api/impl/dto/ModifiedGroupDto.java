/*
 * A folder is matched by uuid and carries its new name; both exposed fields are null until set.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * An annotation folder the reader renamed, sent with updateAnnotations.
 */
public class ModifiedGroupDto {

    @Expose
    private String uuid;

    @Expose
    private String name;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
