package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * The login of one licence package, sent with a request.
 */
public class PakLogin {

    @Expose
    private String login;

    @Expose
    private String password;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
