/*
 * Pairs a login with a localization string for Gson transfer, filled either by setters or by the
 * two-argument constructor.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class LoginLocalizationDTO {

    @Expose
    private String localization;
    @Expose
    private String login;

    public LoginLocalizationDTO(){}

    public String getLocalization() {
        return localization;
    }

    public String getLogin() {
        return login;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Arguments run login then localization, the reverse of field declaration order, so both
     * strings must be passed in this order.
     */
    @SuppressWarnings("UnusedDeclaration")
    public LoginLocalizationDTO(String login, String localization) {
        this.login = login;
        this.localization = localization;
    }

}
