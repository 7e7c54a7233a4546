/*
 * Carries a search query string together with a list of Long values named versionList, for Gson
 * transfer.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

import com.google.gson.annotations.Expose;

public class LibrarySearchQueryDTO {

	@Expose
	private String query;

	@Expose
	private List<Long> versionList;


    /**
     * Keeps the caller's list reference as given, so later changes to that list show through in
     * this object.
     */
    public LibrarySearchQueryDTO(String query, List<Long> versionList) {
        this.query = query;
        this.versionList = versionList;
    }

	public String getQuery() {
		return query;
	}

	public List<Long> getVersionList() {
		return versionList;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setVersionList(List<Long> versionList) {
		this.versionList = versionList;
	}
}
