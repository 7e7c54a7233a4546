/*
 * Represents a changed position record by uuid, update time, start page and word, end page and
 * word, and a point flag. equals requires all seven fields to match, while toString prints them in
 * a JSON-like form with the date formatted by AnnotationsUpdateChangesDto.DATE_FORMAT.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import com.google.gson.annotations.Expose;

public class ModifiedPlaceDto {

    @Expose
    private String uuid;
    @Expose
    private Date updateTime;
    @Expose
    private int startPage;
    @Expose
    private int startWord;
    @Expose
    private int endPage;
    @Expose
    private int endWord;
    /**
     * The int fields and the flag are primitives, so they read 0 and false until set.
     */
    @Expose
    private boolean point;

    public int getEndPage() {
        return endPage;
    }

    public int getEndWord() {
        return endWord;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getStartWord() {
        return startWord;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isPoint() {
        return point;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public void setEndWord(int endWord) {
        this.endWord = endWord;
    }

    public void setPoint(boolean point) {
        this.point = point;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setStartWord(int startWord) {
        this.startWord = startWord;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Non-short-circuit & evaluates every comparison; the two object fields go through the
     * AnnotationsUpdateChangesDto.equals helper and the five primitives use ==.
     */
    public boolean equals(Object o){
        boolean result = false;
        if(o instanceof ModifiedPlaceDto){
            result = true;
            final ModifiedPlaceDto me = this;
            final ModifiedPlaceDto another = (ModifiedPlaceDto)o;

            result &= AnnotationsUpdateChangesDto.equals(me.uuid, another.uuid);
            result &= AnnotationsUpdateChangesDto.equals(me.updateTime, another.updateTime);
            result = result & (me.startPage == another.startPage);
            result = result & (me.startWord == another.startWord);
            result = result & (me.endPage == another.endPage);
            result = result & (me.endWord == another.endWord);
            result = result & (me.point == another.point);

        }
        return result;
    }

    /**
     * Prints uuid, startPage, startWord, updateTime, endPage, endWord, point in that order.
     * Example: uuid p1, pages 3 to 4, words 10 to 2, no point, no time gives
     * {"uuid":"p1","startPage":3,"startWord":10,"endPage":4,"endWord":2,"point":false}.
     */
    public String toString(){
        String result = "{";

        result += "\"uuid\":" + (uuid != null ? "\""+ uuid +"\"" : null);
        result += ",\"startPage\":" + startPage;
        result += ",\"startWord\":" + startWord;
        // A null updateTime drops the key instead of printing null.
        if(updateTime != null){
            result += ",\"updateTime\":\"" + AnnotationsUpdateChangesDto.DATE_FORMAT.format(updateTime) + "\"";
        }
        result += ",\"endPage\":" + endPage;
        result += ",\"endWord\":" + endWord;
        result += ",\"point\":" + point;
        result +="}";
        return result;
    }

}
