/*
 * Gson target for the doc info JSON; pagesInfo stays null when the key is missing, so callers must
 * check it.
 */
package com.cyvotra.mylbw.model.docinfo;

import com.google.gson.annotations.Expose;

/**
 * A version's doc info file: the info of each page in page order.
 */
public class ClientDocInfo {
    @Expose
    private ClientPageInfo[] pagesInfo;

    public ClientPageInfo[] getPagesInfo() {
        return pagesInfo;
    }
}
