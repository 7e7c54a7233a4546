/*
 * Request body that holds a reader's login data and a new password; the accessors store and return
 * both as given.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class ReaderPasswordDTO {

    @Expose
    private String newpassword;
    
    @Expose
    private ReaderLoginDTO reader;

	public String getNewpassword() {
		return newpassword;
	}

	public ReaderLoginDTO getReader() {
		return reader;
	}

	public void setNewpassword(String newpassword) {
    	this.newpassword= newpassword;
    }

	public void setReader(ReaderLoginDTO reader) {
		this.reader= reader;
	}
	
}
