/*
 * Maps one row of the paks table, keyed by the login string. The row holds the login, its password
 * and the status of the package. activated, valid, blocked and reader are independent flags, and
 * error is free text. Every field carries @Expose, so all of them travel with the object when Gson
 * serializes it.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * A licence package login of the installation.
 */
@Table(name = Pak.TABLE_NAME)
public class Pak {
    public static final String TABLE_NAME = "paks";

    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String ACTIVATED = "activated";
    public static final String IS_VALID = "is_valid";
    public static final String BLOCKED = "blocked";
    public static final String READER = "reader";
    public static final String ERROR = "error";

    @Expose
    private String login;
    @Expose
    private String password;
    @Expose
    private boolean activated;
    @Expose
    private boolean valid;
    @Expose
    private boolean blocked;
    @Expose
    private boolean reader;
    @Expose
    private String error;

    /**
     * Login is the primary key, so two Pak objects with the same login refer to one row.
     */
    @Field(name = LOGIN, primary = true)
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    @Field(name = PASSWORD)
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Field(name = ACTIVATED)
    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * The column is named is_valid, while the property and its accessors use valid and isValid.
     */
    @Field(name = IS_VALID)
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Field(name = BLOCKED)
    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    @Field(name = READER)
    public boolean isReader() {
        return reader;
    }

    public void setReader(boolean reader) {
        this.reader = reader;
    }

    /**
     * error is a string that may be null; none of the flags depends on it in this class.
     */
    @Field(name = ERROR)
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
