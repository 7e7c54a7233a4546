/*
 * Couples a reader's login data with a pakReaderMode switch.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public final class ReaderPakReaderModeDTO {

    @Expose
    private ReaderLoginDTO reader;
    
    /**
     * A boxed Boolean, so it stays null when not given, where a primitive would read false.
     */
    @Expose
    private Boolean pakReaderMode;

	public ReaderPakReaderModeDTO() {
		super();
	}

	public Boolean getPakReaderMode() {
		return pakReaderMode;
	}

	public ReaderLoginDTO getReader() {
		return reader;
	}

	public void setPakReaderMode(Boolean pakReaderMode) {
		this.pakReaderMode= pakReaderMode;
	}

	public void setReader(ReaderLoginDTO reader) {
		this.reader= reader;
	}

	public ReaderPakReaderModeDTO(ReaderLoginDTO reader, Boolean pakReaderMode) {
		super();
		this.reader= reader;
		this.pakReaderMode= pakReaderMode;
	}
	
}
