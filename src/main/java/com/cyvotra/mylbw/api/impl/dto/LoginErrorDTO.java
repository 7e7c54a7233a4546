/*
 * Pairs a login with an error string as a Gson payload; both start null and change only through
 * setters.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class LoginErrorDTO {
	@Expose
	private String login;
	@Expose
	private String error;

	public String getError() {
		return error;
	}

	public String getLogin() {
		return login;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setLogin(String login) {
		this.login = login;
	}
	
}
