package com.cyvotra.mylbw.api.impl.dto;

import serialization.BookmarksUiState;

/**
 * Adds a page to the inherited document and installation fields, so a page request carries all
 * three.
 */
public class GetTrialPageDTO extends GetTrialDocumentInfoDTO {
	
	@BookmarksUiState
	private long pageId;

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
	
}
