/*
 * Represents a changed annotation by uuid, update time, int type and color, and a list of group
 * names. equals and the JSON-like toString cover these same fields, handing object comparison,
 * list comparison and date formatting to static helpers on AnnotationsUpdateChangesDto.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.Expose;

public class ModifiedAnnotationDto {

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

    public ModifiedAnnotationDto(){

    }

    @SuppressWarnings("UnusedDeclaration")
    public ModifiedAnnotationDto(String uuid, int color) {
        this.uuid = uuid;
        this.color = color;
    }


    /**
     * Anything not a ModifiedAnnotationDto, including null, gives false; otherwise five checks are
     * ANDed with non-short-circuit &, so every check runs even after one fails.
     */
    @Override
    public boolean equals(Object o){
        boolean result = false;
        if(o instanceof ModifiedAnnotationDto){
            result = true;
            final ModifiedAnnotationDto one = this;
            final ModifiedAnnotationDto another = (ModifiedAnnotationDto)o;
            result &= AnnotationsUpdateChangesDto.equals(one.uuid, another.uuid);
            // == binds tighter than &, so this reads as result & (one.type == another.type).
            result = result & one.type == another.type;
            result &= AnnotationsUpdateChangesDto.equals(one.updateTime, another.updateTime);
            // Color is boxed with Integer.valueOf so it can pass through the same object
            // comparison helper as uuid and date.
            result &= AnnotationsUpdateChangesDto.equals(Integer.valueOf(one.color), Integer.valueOf(another.color));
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
     * Example: uuid u1, color 5, type 2, null time and groups gives
     * {"uuid":"u1","color":5,"type":2,"group":[]}; groups a and b instead give "group":"[a, b]", a
     * quoted string.
     */
    public String toString(){
        String result = "{";

        result += "\"uuid\":";
        if(uuid != null){
            result += "\"" + uuid + "\"";
        }else{
            result += "null";
        }
        result += ",\"color\":" + color;
        result += ",\"type\":" + type;
        // A null updateTime drops the key entirely instead of printing null.
        if(updateTime != null){
            result += ",\"updateTime\":\"" + AnnotationsUpdateChangesDto.DATE_FORMAT.format(updateTime) + "\"";
        }
        result += ",\"group\":";
        if(groups != null){
            result += "\"" + Arrays.toString(groups.toArray()) + "\"";
        }else{
            result += "[]";
        }

        result +="}";
        return result;
    }

}
