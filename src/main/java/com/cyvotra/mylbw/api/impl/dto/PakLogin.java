/*
 * One exposed login and password pair; both values are stored and returned exactly as given and
 * stay null until set.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * Login and password of one activation code (pak), as sent with the requests that need the
 * reader's paks.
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
