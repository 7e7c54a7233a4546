package com.cyvotra.mylbw.api.impl.dto;

import wb.BookmarksUiState;

/**
 * Request that pairs a PakLogin with an ifvDis value; both may be null because nothing is set by
 * default.
 */
public class PakDisassociateGadgetDTO {
	
    @BookmarksUiState
	private PakLogin pakLogin;

    @BookmarksUiState
	private String ifvDis;

	public String getIfvDis() {
		return ifvDis;
	}

	public PakLogin getPakLogin() {
		return pakLogin;
	}

	public void setIfvDis(final String ifvDis) {
		this.ifvDis= ifvDis;
	}

	public void setPakLogin(final PakLogin pakLogin) {
		this.pakLogin= pakLogin;
	}

}
