/*
 * Gson payload holding library settings: an array of document formats, a list of PakLogin entries
 * and a flag for reader paks, all with plain accessors.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.cyvotra.mylbw.model.Document;

import java.util.List;

import com.google.gson.annotations.Expose;

public class LibraryDTO {
	@Expose
	private Document.DocumentFormat[] formats;
	@Expose
	private List<PakLogin> pakLogins;
	/**
	 * Boxed Boolean, so an unset value stays null and can be told apart from an explicit false.
	 */
	@Expose
	private Boolean useReaderPaks;

	public Document.DocumentFormat[] getFormats() {
		return formats;
	}

	public List<PakLogin> getPakLogins() {
		return pakLogins;
	}

	public Boolean getUseReaderPaks() {
		return useReaderPaks;
	}

	public void setFormats(Document.DocumentFormat[] formats) {
		this.formats = formats;
	}

	public void setPakLogins(List<PakLogin> pakLogins) {
		this.pakLogins = pakLogins;
	}

	public void setUseReaderPaks(Boolean useReaderPaks) {
		this.useReaderPaks = useReaderPaks;
	}

}
