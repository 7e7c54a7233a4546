package com.cyvotra.mylbw.api;

/**
 * Carries an HTTP status code and reason; no constructor here sets either field, so they keep
 * their defaults.
 */
public class HttpException extends Exception {

    private int code;
    private String reason;

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
