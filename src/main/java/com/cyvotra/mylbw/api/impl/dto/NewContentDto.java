/*
 * Represents new content by uuid, update time, note, the uuid of its annotation, an int type and
 * an attachment index. equals compares the first five through AnnotationsUpdateChangesDto helpers
 * and ==, and toString prints all six in a JSON-like form.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import com.google.gson.annotations.Expose;

public class NewContentDto {

    @Expose
    private String uuid;
    @Expose
    private Date updateTime;
    @Expose
    private String note;
    @Expose
    private String annotationId;
    @Expose
    private int type;
    /**
     * Starts at -1 until a setter or deserialization writes another value.
     */
    @Expose
    private int attachmentIndex = -1;

    /**
     * Anything not a NewContentDto, including null, gives false; attachmentIndex takes no part, so
     * two objects differing only there are equal.
     */
    @Override
    public boolean equals(Object o){
        boolean result = false;

        if (o instanceof NewContentDto){
            result = true;

            final NewContentDto one = this;
            final NewContentDto another = (NewContentDto)o;

            result = result & AnnotationsUpdateChangesDto.equals(one.uuid, another.uuid);
            result = result & AnnotationsUpdateChangesDto.equals(one.updateTime, another.updateTime);
            result = result & AnnotationsUpdateChangesDto.equals(one.annotationId, another.annotationId);
            result = result & AnnotationsUpdateChangesDto.equals(one.note, another.note);

            // == binds tighter than &, so this ANDs in type equality.
            result = result & one.type == another.type;
        }

        return result;
    }

    public String getAnnotationId() {
        return annotationId;
    }

    public int getAttachmentIndex() {
        return attachmentIndex;
    }

    public String getNote() {
        return note;
    }

    public int getType() {
        return type;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAnnotationId(String annotationId) {
        this.annotationId = annotationId;
    }

    public void setAttachmentIndex(int attachmentIndex) {
        this.attachmentIndex = attachmentIndex;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Example: uuid c1, null note, annotationId a1, type 0, untouched index, no time gives
     * {"uuid":"c1","note":null,"annotationId":"a1","type":0,"attachmentIndex":-1}.
     */
    public String toString(){
        String result = "{";

        result += "\"uuid\":" + (uuid != null ? "\""+ uuid +"\"" : null);
        result += ",\"note\":" + (note != null ? "\""+ note +"\"" : null);
        result += ",\"annotationId\":" + (annotationId != null ? "\""+ annotationId +"\"" : null);
        result += ",\"type\":" + type;
        result += ",\"attachmentIndex\":" + attachmentIndex;
        // updateTime is printed last and only when set.
        if(updateTime != null){
            result += ",\"updateTime\":\"" + AnnotationsUpdateChangesDto.DATE_FORMAT.format(updateTime) + "\"";
        }
        result +="}";
        return result;
    }

}
