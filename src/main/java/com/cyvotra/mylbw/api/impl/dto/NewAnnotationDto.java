/*
 * Represents a new annotation with the same fields as ModifiedAnnotationDto: uuid, update time,
 * int type and color, and group names. equals and the JSON-like toString go through the
 * AnnotationsUpdateChangesDto helpers for comparison and date formatting.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.Expose;

public class NewAnnotationDto {

    @Expose
    private String uuid;
    @Expose
    private Date updateTime;
    @Expose
    private int type;
    @Expose
    private int color;
    @Expose
    private List<String> groups;

    public NewAnnotationDto(){

    }

    @SuppressWarnings("UnusedDeclaration")
    public NewAnnotationDto(String uuid, int color) {
        this.uuid = uuid;
        this.color = color;
    }


    /**
     * Anything not a NewAnnotationDto, including null, gives false; otherwise five checks are
     * ANDed with non-short-circuit &, so all of them run.
     */
    @Override
    public boolean equals(Object o){
        boolean result = false;
        if(o instanceof NewAnnotationDto){
            result = true;
            final NewAnnotationDto one = this;
            final NewAnnotationDto another = (NewAnnotationDto)o;
            result &= AnnotationsUpdateChangesDto.equals(one.uuid, another.uuid);
            // Color is boxed so the object comparison helper can take it alongside the uuid and
            // date.
            result &= AnnotationsUpdateChangesDto.equals(Integer.valueOf(one.color), Integer.valueOf(another.color));
            result &= AnnotationsUpdateChangesDto.equals(one.updateTime, another.updateTime);
            // == binds tighter than &, so this is result & (one.type == another.type).
            result = result & one.type == another.type;
            result &= AnnotationsUpdateChangesDto.listEquals(one.groups, another.groups);
        }
        return result;
    }

    public int getColor(){
        return color;
    }

    public List<String> getGroups(){
        return groups;
    }

    public int getType(){
        return type;
    }

    public Date getUpdateTime(){
        return updateTime;
    }

    public String getUuid(){
        return uuid;
    }

    public void setColor(int color){
        this.color = color;
    }

    public void setGroups(List<String> groups){
        this.groups = groups;
    }

    public void setType(int type){
        this.type = type;
    }

    public void setUpdateTime(Date updateTime){
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    /**
     * Example: uuid n1, color 3, type 1, no time, groups x and y gives
     * {"uuid":"n1","color":3,"type":1,"groups":"[x, y]"}; null groups print an empty bracket pair
     * instead of the quoted string.
     */
    public String toString(){
        String result = "{";

        result += "\"uuid\":" + (uuid != null ? "\""+ uuid +"\"" : null);
        result += ",\"color\":" + color;
        result += ",\"type\":" + type;
        // The date key is present only when updateTime is set.
        if(updateTime != null){
            result += ",\"updateTime\":\"" + AnnotationsUpdateChangesDto.DATE_FORMAT.format(updateTime) + "\"";
        }
        result += ",\"groups\":";
        if(groups != null){
            result += "\"" + Arrays.toString(groups.toArray()) + "\"";
        }else{
            result += "[]";
        }

        result +="}";
        return result;
    }

}
