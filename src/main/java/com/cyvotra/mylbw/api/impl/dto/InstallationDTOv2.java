package com.cyvotra.mylbw.api.impl.dto;

import serialization.BookmarksUiState;

/**
 * Same as InstallationDTO without the mac field.
 */
public class InstallationDTOv2 {
    
    @BookmarksUiState
    private String ifv;
    @BookmarksUiState
    private String bid;

    public String getBid() {
        return bid;
    }

    public String getIfv() {
        return ifv;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setIfv(String ifv) {
        this.ifv = ifv;
    }

}
