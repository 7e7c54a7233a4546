package com.cyvotra.mylbw.api.impl.dto;

import wb.BookmarksUiState;

/**
 * Response wrapper that carries a single OwnedVersionDescriptionDto on top of BaseResponse.
 */
public class OwnedVersionDescriptionResult extends BaseResponse{
    @BookmarksUiState
    private OwnedVersionDescriptionDto description;

    public OwnedVersionDescriptionDto getDescription() {
        return description;
    }

    public void setDescription(OwnedVersionDescriptionDto description) {
        this.description= description;
    }
}
