/*
 * Couples a reader's login data with a localization string, with plain accessors and no checks.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class ReaderLocalizationDTO {

    @Expose
    private ReaderLoginDTO reader;
    
    @Expose
    private String localization;

	/**
	 * Leaves both fields null.
	 */
	public ReaderLocalizationDTO() {
		super();
	}

	public String getLocalization() {
		return localization;
	}

	public ReaderLoginDTO getReader() {
		return reader;
	}

	public void setLocalization(String localization) {
		this.localization= localization;
	}

	public void setReader(ReaderLoginDTO reader) {
		this.reader= reader;
	}

	/**
	 * Stores both values as given, with no null checks.
	 */
	public ReaderLocalizationDTO(ReaderLoginDTO reader, String localization) {
		super();
		this.reader= reader;
		this.localization= localization;
	}
	
}
