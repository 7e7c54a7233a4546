package com.cyvotra.mylbw.api.impl.dto;

import serialization.BookmarksUiState;

/**
 * Single-field body naming a group by its uuid.
 */
public class GroupUuidDto {

    @BookmarksUiState
    private String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
