/*
 * Carries one annotation place as a Gson-mapped object: a start and an end position, each given as
 * a page and a word index, tied to an annotation id, a uuid, a version id and an update time.
 * Every field is marked @Expose, so all of them are included when the Gson instance serializes
 * only exposed fields. Value equality and a JSON-like text form are written by hand. Object fields
 * are compared through AnnotationsUpdateChangesDto.equals, and the time is formatted with that
 * class's DATE_FORMAT.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import com.google.gson.annotations.Expose;

public class NewPlaceDto {

    @Expose
	private String uuid;

    @Expose
	private String annotationId;

    @Expose
	private long versionId;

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
     * Two places are equal only when all eight fields match. uuid, annotationId and updateTime are
     * compared through AnnotationsUpdateChangesDto.equals, and the numbers are compared with ==.
     */
    @Override
    public boolean equals(Object obj) {
    	boolean res= obj instanceof NewPlaceDto;
    	if (res) {
    		NewPlaceDto dto= (NewPlaceDto)obj;
    		// The non-short-circuit & evaluates every comparison even after one fails; the result
    		// is the same as with &&.
    		res&= AnnotationsUpdateChangesDto.equals(uuid,  dto.uuid)
        		& AnnotationsUpdateChangesDto.equals(annotationId,  dto.annotationId)
        		& AnnotationsUpdateChangesDto.equals(updateTime,  dto.updateTime)
        		& versionId  == dto.versionId
        		& startPage == dto.startPage
                & startWord == dto.startWord
        		& endPage == dto.endPage
                & endWord == dto.endWord;
    	}
    	return res;
    }

    public String getAnnotationId() {
        return annotationId;
    }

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

    public long getVersionId() {
        return versionId;
    }

    public void setAnnotationId(String annotationId) {
        this.annotationId= annotationId;
    }

    public void setEndPage(int endPage) {
        this.endPage= endPage;
    }

    public void setEndWord(int endWord) {
        this.endWord= endWord;
    }

    public void setStartPage(int startPage) {
        this.startPage= startPage;
    }

    public void setStartWord(int startWord) {
        this.startWord= startWord;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime= updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid= uuid;
    }

    public void setVersionId(long versionId) {
        this.versionId= versionId;
    }

    /**
     * Builds JSON-like text by hand. A null uuid or annotationId is written as a bare null, string
     * values get quotes around their raw content, and updateTime is left out when it is null. For
     * example, uuid "u1", a null annotationId, versionId 7, all positions 0 and no time give
     * {"uuid":"u1","annotationId":null,"versionId":7,"startPage":0,"startWord":0,"endPage":0,"endWord":0}.
     */
    @Override
    public String toString() {
    	StringBuilder sb= new StringBuilder();
    	sb.append("{");
    	sb.append("\"uuid\":").append(uuid!=null?"\""+uuid+"\"":null);
    	sb.append(",\"annotationId\":").append(annotationId!=null?"\""+annotationId+"\"":null);
    	sb.append(",\"versionId\":").append(versionId);
    	sb.append(",\"startPage\":").append(startPage);
    	sb.append(",\"startWord\":").append(startWord);
    	sb.append(",\"endPage\":").append(endPage);
    	sb.append(",\"endWord\":").append(endWord);
    	if (updateTime!=null)
    		sb.append(",\"updateTime\":\"").append(AnnotationsUpdateChangesDto.DATE_FORMAT.format(updateTime)).append("\"");
    	sb.append("}");
    	return sb.toString();
    }

}
