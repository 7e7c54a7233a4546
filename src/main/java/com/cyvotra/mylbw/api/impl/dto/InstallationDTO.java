package com.cyvotra.mylbw.api.impl.dto;

import serialization.BookmarksUiState;

/**
 * Installation identity sent with trial requests; unset fields stay null.
 */
public class InstallationDTO {
    
    @BookmarksUiState
    private String ifv;

    @BookmarksUiState
    private String mac;

    @BookmarksUiState
    private String bid;

    public String getBid() {
        return bid;
    }

    public String getIfv() {
        return ifv;
    }

    public String getMac() {
        return mac;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setIfv(String ifv) {
        this.ifv = ifv;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

}
