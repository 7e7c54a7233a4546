/*
 * Keeps the low-level failure as its cause; because it is an IOException, I/O handlers catch it
 * too.
 */
package com.cyvotra.mylbw.api;

import java.io.IOException;

/**
 * The server could not be reached: the request failed before any HTTP answer came.
 */
public class HttpOfflineException extends IOException {
    public HttpOfflineException(Throwable cause) {
        super(cause);
    }
}
