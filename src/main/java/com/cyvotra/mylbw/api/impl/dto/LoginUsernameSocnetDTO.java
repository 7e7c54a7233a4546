/*
 * Carries login, username, social network name and localization; the social network field starts
 * as the name of SocialNet.NONE and the setter restores that name on null.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public final class LoginUsernameSocnetDTO {

	@Expose
	private String localization;

	@Expose
	private String login;

	@Expose
	private String socnet = SocialNet.NONE.name();

	@Expose
	private String username;

	public String getLocalization() {
		return localization;
	}

	public String getLogin() {
		return login;
	}

	public String getSocnet() {
		return socnet;
	}

	public String getUsername() {
		return username;
	}

	public void setLocalization(String localization) {
		this.localization = localization;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setSocnet(String socnet) {
		// A null argument becomes SocialNet.NONE.name(); any other string is stored as given, with
		// no check against SocialNet.
		this.socnet = socnet == null ? SocialNet.NONE.name() : socnet;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public LoginUsernameSocnetDTO(){

	}

	/**
	 * Every argument goes through its setter, so the null fallback for socnet applies here too.
	 */
	@SuppressWarnings("UnusedDeclaration")
	public LoginUsernameSocnetDTO(String login, String username, String socnet, String localization) {
		setLogin(login);
		setUsername(username);
		setSocnet(socnet);
		setLocalization(localization);
	}

}
