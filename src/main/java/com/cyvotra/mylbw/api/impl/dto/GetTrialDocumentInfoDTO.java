/*
 * Gson-exposed payload that pairs a numeric document id with the installation details it belongs
 * to, and the base type for the page-level variant.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class GetTrialDocumentInfoDTO {
	
	@Expose
	private long documentId;
    
    @Expose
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
