/*
 * Same shape as InstallationDTO without the mac field, so only ifv and bid are exposed.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class InstallationDTOv2 {
    
    @Expose
    private String ifv;
    @Expose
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
