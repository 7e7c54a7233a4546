/*
 * Extends the document id and installation payload with a page id, so one payload names a single
 * page of a document.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class GetTrialPageDTO extends GetTrialDocumentInfoDTO {
	
	@Expose
	private long pageId;

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
	
}
