package com.cyvotra.mylbw.api;

/**
 * Carries the HTTP status code and reason of a refused request.
 */
public class HttpException extends Exception {

    private int code;
    private String reason;

    public HttpException(int code, String reason) {
        super(code + " " + reason);
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
