/*
 * Response with only getters, so its pak login and readers array can only be filled by Gson
 * deserialization.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class ReadersPakResponseBody extends BaseResponse {

    @Expose
    private String pakLogin;

    @Expose
    private String[] readers;

    public String getPakLogin() {
        return pakLogin;
    }

    public String[] getReaders() {
        return readers;
    }

}
