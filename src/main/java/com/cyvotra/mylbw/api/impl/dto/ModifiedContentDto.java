/*
 * Represents a changed content entry by uuid, update time and note text; equals and toString cover
 * the same three fields, using the AnnotationsUpdateChangesDto helpers for comparison and date
 * formatting.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import com.google.gson.annotations.Expose;

public class ModifiedContentDto {

    @Expose
    private String uuid;
    @Expose
    private Date updateTime;
    @Expose
    private String note;


    /**
     * Anything not a ModifiedContentDto, including null, gives false; otherwise all three helper
     * comparisons must hold.
     */
    public boolean equals(Object o){
        boolean result = false;

        if (o instanceof ModifiedContentDto){
            result = true;

            ModifiedContentDto one = this;
            ModifiedContentDto another = (ModifiedContentDto)o;

            result &= AnnotationsUpdateChangesDto.equals(one.uuid, another.uuid);
            result &= AnnotationsUpdateChangesDto.equals(one.updateTime, another.updateTime);
            result &= AnnotationsUpdateChangesDto.equals(one.note, another.note);
        }

        return result;
    }


    public String getNote() {
        return note;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String toString(){
        String result = "{";

        // The ternary yields a quoted String or null, and string concatenation turns null into the
        // text null, so a missing uuid prints "uuid":null without quotes.
        result += "\"uuid\":" + (uuid != null ? "\""+ uuid +"\"" : null);
        result += ",\"note\":" + (note != null ? "\""+ note +"\"" : null);
        // The date key is left out when updateTime is null.
        if(updateTime != null){
            result += ",\"updateTime\":\"" + AnnotationsUpdateChangesDto.DATE_FORMAT.format(updateTime) + "\"";
        }
        result +="}";
        return result;
    }

}
