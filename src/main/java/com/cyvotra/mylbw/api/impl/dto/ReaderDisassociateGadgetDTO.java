/*
 * Request body that pairs a reader's ReaderLoginDTO with the ifvDis string. It has the same shape
 * as PakDisassociateGadgetDTO, but holds a reader instead of a pak login.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class ReaderDisassociateGadgetDTO {
	
    @Expose
	private ReaderLoginDTO reader;

    @Expose
	private String ifvDis;

	public String getIfvDis() {
		return ifvDis;
	}

	public ReaderLoginDTO getReader() {
		return reader;
	}

	public void setIfvDis(String ifvDis) {
		this.ifvDis= ifvDis;
	}

	public void setReader(ReaderLoginDTO reader) {
		this.reader= reader;
	}
	
}
