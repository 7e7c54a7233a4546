package com.cyvotra.mylbw.api.impl.dto;

import serialization.BookmarksUiState;

/**
 * Request body naming one document and the installation asking for it; documentId defaults to 0
 * when never set.
 */
public class GetTrialDocumentInfoDTO {
	
	@BookmarksUiState
	private long documentId;
    
    @BookmarksUiState
    private InstallationDTO installation;

	public long getDocumentId() {
		return documentId;
	}

	public InstallationDTO getInstallation() {
		return installation;
	}

	public void setDocumentId(long documentId) {
		this.documentId = documentId;
	}

	public void setInstallation(InstallationDTO installation) {
		this.installation = installation;
	}
	
}
