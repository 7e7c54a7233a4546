/*
 * Pairs a uuid with a time as a Gson-mapped bean; the accessors store and return the given Date
 * instance.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import com.google.gson.annotations.Expose;

public class PlaceInfoDto {

    @Expose
    private Date time;

    @Expose
    private String uuid;

    public Date getTime() {
        return time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setTime(Date time) {
        this.time= time;
    }

    public void setUuid(String uuid) {
        this.uuid= uuid;
    }
}
