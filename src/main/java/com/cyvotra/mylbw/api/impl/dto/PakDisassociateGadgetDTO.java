/*
 * Request body that pairs a PakLogin with the ifvDis string; the accessors only store and return
 * both exposed fields.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class PakDisassociateGadgetDTO {
	
    @Expose
	private PakLogin pakLogin;

    @Expose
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
