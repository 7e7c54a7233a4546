/*
 * Describes an installation by three Gson-exposed strings, ifv, mac and bid, each with an
 * unchecked getter and setter; the trial document payloads nest this type.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class InstallationDTO {
    
    @Expose
    private String ifv;

    @Expose
    private String mac;

    @Expose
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
