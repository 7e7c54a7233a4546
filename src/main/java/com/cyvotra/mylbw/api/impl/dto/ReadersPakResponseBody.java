package com.cyvotra.mylbw.api.impl.dto;

import wb.BookmarksUiState;

/**
 * Read-only: there are getters but no setters, so the fields are filled in by other means.
 */
public class ReadersPakResponseBody extends BaseResponse {

    @BookmarksUiState
    private String pakLogin;

    @BookmarksUiState
    private String[] readers;

    public String getPakLogin() {
        return pakLogin;
    }

    public String[] getReaders() {
        return readers;
    }

}
