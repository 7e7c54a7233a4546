/*
 * Describes an annotation place by its start and end page and word, an annotation id, a uuid, a
 * version id and an update time, plus a point flag that NewPlaceDto does not have. It has no
 * equals or toString, so two instances compare by identity.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import com.google.gson.annotations.Expose;

public class PlaceDto {

	@Expose
	private String annotationId;
	
	@Expose
	private int endPage;
	
	@Expose
	private int endWord;
	
	/**
	 * A primitive boolean, false unless it is set or present in the JSON.
	 */
	@Expose
	private boolean point;
	
	@Expose
	private int startPage;
	
	@Expose
	private int startWord;
	
	/**
	 * Spelled updatetime, unlike NewPlaceDto's updateTime, so under Gson's default naming the two
	 * classes use different JSON keys for the time.
	 */
	@Expose
	private Date updatetime;
	
	@Expose
	private String uuid;
	
	@Expose
	private long versionId;
	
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

	public Date getUpdatetime() {
		return updatetime;
	}

	public String getUuid() {
		return uuid;
	}

	public long getVersionId() {
		return versionId;
	}

	public boolean isPoint() {
		return point;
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

	public void setPoint(boolean point) {
		this.point= point;
	}

	public void setStartPage(int startPage) {
		this.startPage= startPage;
	}

	public void setStartWord(int startWord) {
		this.startWord= startWord;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime= updatetime;
	}

	public void setUuid(String uuid) {
		this.uuid= uuid;
	}

	public void setVersionId(long versionId) {
		this.versionId= versionId;
	}
}
