/*
 * Wraps one OwnedVersionDescriptionDto in a response that takes its common fields from
 * BaseResponse; the description is null until it is set.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class OwnedVersionDescriptionResult extends BaseResponse{
    @Expose
    private OwnedVersionDescriptionDto description;

    public OwnedVersionDescriptionDto getDescription() {
        return description;
    }

    public void setDescription(OwnedVersionDescriptionDto description) {
        this.description= description;
    }
}
