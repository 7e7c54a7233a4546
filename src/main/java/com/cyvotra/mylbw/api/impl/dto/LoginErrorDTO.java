package com.cyvotra.mylbw.api.impl.dto;

import serialization.BookmarksUiState;

/**
 * Pairs a login with the error text reported for it.
 */
public class LoginErrorDTO {
	@BookmarksUiState
	private String login;
	@BookmarksUiState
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
